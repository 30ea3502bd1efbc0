/*
 * Lists the .avi files in the video folder and offers an edit popup for selecting and deleting
 * them. Every row's thumbnail is the video_bg drawable scaled to 100x80; the files themselves are
 * never decoded. init creates the folder if needed and scans it into a sorted path list and a
 * TreeMap keyed by path, then hands both to MediaAdapter. The FileUpdate video callback appends
 * new recordings, and tapping a row opens the file through a video VIEW intent. The edit button
 * and a long press show the popup and the adapter's delete marks; dismissing the popup clears
 * them.
 */
package com.mobile.sosmarthome.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.adapter.MediaAdapter;
import com.mobile.sosmarthome.other.FileUpdate;
import com.mobile.sosmarthome.utils.MyPath;
import com.mobile.sosmarthome.view.MyListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

@SuppressLint("HandlerLeak")
public class VideoListDlg implements View.OnClickListener{
	private Iterator<String> it = null;
	/**
	 * Static, so every VideoListDlg instance shares one list; buildThum replaces it and the video
	 * callback appends to it.
	 */
	private static ArrayList<String> mPaths = new ArrayList<String>();
	private Map<String, Bitmap> mMaps = null;
	
	private LayoutInflater mInflater;
	public MyListView mVideolv;
	private PopupWindow mPopup = null;
	private EditViewHolder mEditViewHolder = null;
	private Context mContext;
	private MediaAdapter mPictureAdapter;
	private MyPath mPath;
	private File pFile;
	private int size;
	private FileUpdate mFileUpdate = null;

	public VideoListDlg(Context context, View layout) {
		this.mContext = context;
		this.mLayout = layout;
		mInflater = LayoutInflater.from(context);
		init();
	}

	private void init() {
		mPath = new MyPath();
		pFile = new File(mPath.PATH_VIDEO);
		mFileUpdate = FileUpdate.getInstance();
		mFileUpdate.setOnVideoUpdateListener(onVideoUpdateLs);
		// Starts as an empty map so size and the adapter still have a map when the folder is
		// missing or the scan throws.
		mMaps = new TreeMap<String, Bitmap>();
		try {
			if (pFile!= null && !pFile.exists()){
				makeRootDirectory(pFile.getPath());
			}
			// Checked again after the mkdir attempt, because makeRootDirectory ignores failures.
			if(pFile != null && pFile.exists()){
				mMaps = buildThum();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		size = mMaps.size();
		it = mMaps.keySet().iterator();
		
		mVideolv = (MyListView) mLayout.findViewById(R.id.videolv);
		mVideolv.setOnItemClickListener(onItemCl); 
		mVideolv.setOnItemLongClickListener(onItemLongCl);
		mVideolv.setPullLoadEnable(false);
		mVideolv.setPullRefreshEnable(true);
		mVideolv.setXListViewListener(iXListViewLs);
		// Built after buildThum so the adapter receives the freshly scanned list.
		mPictureAdapter = new MediaAdapter(mContext, mPaths,mMaps);
		mVideolv.setAdapter(mPictureAdapter);
		
		View popupView = mInflater.inflate(R.layout.records_menu, null);
		mPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
		mPopup.setOnDismissListener(onMyDismissLs);
		
		mEditViewHolder = new EditViewHolder();
		mEditViewHolder.cancelbtn = (Button) popupView.findViewById(R.id.cancelbtn);
		mEditViewHolder.deletebtn = (Button) popupView.findViewById(R.id.deletebtn);
		mEditViewHolder.selectallbtn = (Button) popupView.findViewById(R.id.selectallbtn);
		
		mEditViewHolder.cancelbtn.setOnClickListener(this);
		mEditViewHolder.deletebtn.setOnClickListener(this);
		mEditViewHolder.selectallbtn.setOnClickListener(this);

		mEditViewHolder.editbtn = (Button) mLayout.findViewById(R.id.edit_btn);
		mEditViewHolder.editbtn.setOnClickListener(this);

	}
	
	private AdapterView.OnItemClickListener onItemCl = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 opens nothing; position n plays mPaths index n-1.
			if(position > 0){
				Intent intent = new Intent("android.intent.action.VIEW");
				// CLEAR_TOP closes any activities above the player if it is already in the task,
				// instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setDataAndType(Uri.fromFile(new File(mPaths.get(position-1))), "video/*");
				mContext.startActivity(intent);
			}
		}
    };
	
	 private AdapterView.OnItemLongClickListener onItemLongCl = new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				mPictureAdapter.onShowDelete(View.VISIBLE);
				onShowDial();
				// Consumed, so the lifted finger opens no recording.
				return true;
			}
	    };
	    
	    private FileUpdate.OnVideoUpdateListener onVideoUpdateLs = new FileUpdate.OnVideoUpdateListener() {
			
			@Override
			public void onVideoUpdate(int result, String path) {
				// Only result 1 adds a recording; other results leave the list unchanged.
				if(result == 1){
					if(mPaths != null){
						mPaths.add(path);
						BitmapFactory.Options opts = new BitmapFactory.Options();
				        opts.inJustDecodeBounds = false;
				        // The new file is not read; its thumbnail is the fixed video_bg
				        // placeholder.
				        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.video_bg);
				        Bitmap newBit = Bitmap.createScaledBitmap(bitmap , 100, 80, true);
						mMaps.put(path, newBit);
					}
					mPictureAdapter.notifyDataSetChanged();
				}
			}
	    };
	      
	private View mLayout;
	
	/**
	 * Creates each missing prefix of the path in turn: "/a/b" gives "", "/a" and "/a/b", and mkdir
	 * results are ignored.
	 */
	public static void makeRootDirectory(String filePath) {
		String newPath = null;
		
		String[] path = filePath.split("/");
		for (int i = 0; i < path.length; i++) {
			if (newPath == null)
				newPath = path[i];
			else
				newPath += "/" + path[i];
			File file = new File(newPath);
			if (!file.exists())
				file.mkdir();
		}
	}
	
	/**
	 * Case-sensitive match on ".avi", sorted ascending, so rows appear in string order of the full
	 * path.
	 */
	private static ArrayList<String> imagePath(File file) {
		ArrayList<String> list = new ArrayList<String>();
		File[] files = file.listFiles();
		// listFiles gives null for a folder that cannot be read; the list stays empty then.
		if (files != null)
		for (File f : files) {
			if (f.getAbsolutePath().endsWith(".avi")) {
				list.add(f.getAbsolutePath());
			}
		}
		Collections.sort(list);
		return list;
	}
	
	/**
	 * Every listed path gets an entry, so the map and mPaths have the same size after a scan. The
	 * drawable is decoded and scaled once per file.
	 */
	private Map<String,Bitmap> buildThum() throws FileNotFoundException {
        Map<String,Bitmap> maps = new TreeMap<String, Bitmap>();
        if(pFile != null && pFile.exists()){
			mPaths = imagePath(pFile);
	        if (!mPaths.isEmpty()) {
	            for (int i = 0; i < mPaths.size(); i++) {
	            	BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.video_bg);
					Bitmap newBit = Bitmap.createScaledBitmap(bitmap , 100, 80, true);
					maps.put(mPaths.get(i), newBit);
	            }
	        }
        }
        return maps;
    }

	/**
	 * Fires for every way the popup closes, resetting the delete marks and the edit button
	 * together.
	 */
	private PopupWindow.OnDismissListener onMyDismissLs = new PopupWindow.OnDismissListener() 
	{
		public void onDismiss() 
		{
			mPictureAdapter.onShowDelete(View.INVISIBLE);
			mEditViewHolder.editbtn.setBackgroundResource(R.drawable.edit_sel);	
		}
	};
	
	private MyListView.IXListViewListener iXListViewLs = new MyListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
			// Pull-to-refresh only ends its animation; the folder is not scanned again.
			mVideolv.stopRefresh();
		}
		
		@Override
		public void onLoadMore() {
			mVideolv.stopLoadMore();
		}
	};

	private class EditViewHolder {
		Button cancelbtn;
		Button deletebtn;
		Button selectallbtn;
		Button editbtn;
	}
	
	public void onShowDial(){
		// The isShowing check makes repeated calls while the popup is up a no-op.
		if(mPopup != null && !mPopup.isShowing()){
			mPopup.showAtLocation(mVideolv,Gravity.BOTTOM, 0, 0);
		}
	}
	
	public void onHideDial(){
		if(mPopup != null && mPopup.isShowing()){
			mPopup.dismiss();
		}
	}

	public void onDestory() {
		// Dismissing here also runs onMyDismissLs, which touches the adapter and the edit button.
		if (mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}

	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) {
		case R.id.edit_btn:
			// The popup's visibility is the edit-mode state, so the same button both enters and
			// leaves edit mode.
			if(!mPopup.isShowing()){
				mEditViewHolder.editbtn.setBackgroundResource(R.drawable.add_dev_expand_sel);
				mPictureAdapter.onShowDelete(View.VISIBLE);
				onShowDial();
			}else {
				mEditViewHolder.editbtn.setBackgroundResource(R.drawable.edit_sel);
				mPictureAdapter.onShowDelete(View.GONE);
				onHideDial();
			}
			break;
		case R.id.deletebtn:
			mVideolv.requestLayout();
			// The adapter removes whatever items are marked in it; mPaths and mMaps are not
			// changed here.
			mPictureAdapter.deleteData();
			break;
			
		case R.id.selectallbtn:
			mPictureAdapter.onSelectAll();
			break;

		case R.id.cancelbtn:
			mPopup.dismiss();
			break;
		default:
			break;
		}
	}

}
