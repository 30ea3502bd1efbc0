/*
 * Lists the .jpg files in the photo folder with 100x80 thumbnails and offers an edit popup for
 * selecting and deleting them. init creates the folder if needed and scans it into a sorted path
 * list and a TreeMap of scaled bitmaps keyed by path, then hands both to MediaAdapter, which backs
 * the list view. New photos arrive through the FileUpdate image callback, which appends the path
 * and thumbnail and then refreshes the adapter. The edit button and a long press turn on the
 * adapter's delete marks and show the popup; dismissing the popup hides the marks and resets the
 * edit button.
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
public class PictureListDlg implements View.OnClickListener {
	private Iterator<String> it = null;
	/**
	 * Static, so every PictureListDlg instance shares it; buildThum replaces it with a freshly
	 * sorted scan, and the image callback appends to whichever list it holds at that moment.
	 */
	private static ArrayList<String> mPaths = new ArrayList<String>();
	/**
	 * Keyed by absolute path, so entries come out in the same sorted order as mPaths; a file that
	 * failed to decode during the scan has a path but no entry.
	 */
	private Map<String, Bitmap> mMaps = null;
	
	private LayoutInflater mInflater;
	private View mLayout;
	public MyListView mPicturelv;
	private int size;
	private PopupWindow mPopup = null;
	private EditViewHolder mEditViewHolder = null;
	private Context mContext;
	private MediaAdapter mPictureAdapter;
	private MyPath mPath;
	private File pFile;
	private FileUpdate mFileUpdate;

	public PictureListDlg(Context context, View layout)
	{
		this.mContext = context;
		this.mLayout = layout;
		mInflater = LayoutInflater.from(context);
		init();
	}
	
	private void init() 
	{
		mPath = new MyPath();
		pFile = new File(mPath.PATH_PHOTO);
		mFileUpdate = FileUpdate.getInstance();
		mFileUpdate.setOnImageUpdateListener(onImageUpdateLs);
		// Starts as an empty map so size, the iterator and the adapter still get a map when the
		// folder cannot be made or buildThum throws.
		mMaps = new TreeMap<String, Bitmap>();
		try {
			if (pFile!= null && !pFile.exists()){
				makeRootDirectory(pFile.getPath());
			}
			// Checked again rather than in an else branch, because mkdir can fail silently and the
			// scan needs the folder to exist.
			if(pFile != null && pFile.exists()){
				mMaps = buildThum();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		size = mMaps.size();
		it = mMaps.keySet().iterator();
		
		mPicturelv = (MyListView) mLayout.findViewById(R.id.picturelv);
		mPicturelv.setOnItemClickListener(onItemCl);
		mPicturelv.setOnItemLongClickListener(onItemLongCl);
		mPicturelv.setPullLoadEnable(false);
		mPicturelv.setPullRefreshEnable(true);
		mPicturelv.setXListViewListener(iXListViewLs);

		// Built after buildThum, so the adapter receives the freshly scanned list and not the
		// previous static one.
		mPictureAdapter = new MediaAdapter(mContext, mPaths,mMaps);
		mPicturelv.setAdapter(mPictureAdapter);
	
		// Inflated without a parent; the popup's size comes from the MATCH_PARENT and WRAP_CONTENT
		// passed to PopupWindow instead.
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

		// The edit button lives in the page layout rather than the popup, but it shares the same
		// onClick switch.
		mEditViewHolder.editbtn = (Button) mLayout.findViewById(R.id.edit_btn);
		mEditViewHolder.editbtn.setOnClickListener(this);
	}
	
	private AdapterView.OnItemClickListener onItemCl = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 opens nothing; position n opens mPaths index n-1, so a tap on position 1
			// views the first sorted file.
			if(position > 0){
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(Uri.fromFile(new File(mPaths.get(position-1))), "image/*");
				mContext.startActivity(intent);
			}
		}
    };
    
    private AdapterView.OnItemLongClickListener onItemLongCl = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> adapterView, View view,int position, long id) {
			mPictureAdapter.onShowDelete(View.VISIBLE);
			onShowDial();
			// Returns true, so the long press is consumed and the lifted finger opens no photo.
			return true;
		}
    };
	
    private FileUpdate.OnImageUpdateListener onImageUpdateLs = new FileUpdate.OnImageUpdateListener() {
		
		@Override
		public void onImageUpdate(int result, String path) {
			// Only result 0 adds the file; any other result leaves the list unchanged.
			if(result == 0){
				if(mPaths != null){
					mPaths.add(path);
					BitmapFactory.Options opts = new BitmapFactory.Options();
			        opts.inJustDecodeBounds = false;
			        Bitmap bitmap = BitmapFactory.decodeFile(path,opts);
			        // A file that cannot be decoded still gets a row, using the image_bg drawable
			        // as its thumbnail.
			        if(bitmap == null){
			    		bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.image_bg);
			        }
			        // Scaled to a fixed 100x80 without keeping the aspect ratio, so a 1920x1080
			        // photo and a square one both end up 100x80.
			        Bitmap newBit = Bitmap.createScaledBitmap(bitmap, 100, 80, true);
					mMaps.put(path, newBit);
				}
				mPictureAdapter.notifyDataSetChanged();
			}
		}
    };
      
	/**
	 * Creates each prefix of the path in turn. For example, "/sdcard/a" splits into "", "sdcard"
	 * and "a", which builds "", "/sdcard" and "/sdcard/a", calling mkdir on each one that is
	 * missing; mkdir results are ignored.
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
	 * The match is case-sensitive on the absolute path, so ".JPG" files are skipped; the result is
	 * sorted in ascending string order.
	 */
	private static ArrayList<String> imagePath(File file) {
		ArrayList<String> list = new ArrayList<String>();
		File[] files = file.listFiles();
		// listFiles gives null for a folder that cannot be read; the list stays empty then.
		if (files != null)
		for (File f : files) {
			if (f.getAbsolutePath().endsWith(".jpg")) {
				list.add(f.getAbsolutePath());
			}
		}
		Collections.sort(list);
		return list;
	}
	
	/**
	 * Each file is decoded at full size and then scaled, so a large folder costs one full decode
	 * per file; failed decodes stay in mPaths but get no map entry.
	 */
	private Map<String,Bitmap> buildThum() throws FileNotFoundException {
        Map<String,Bitmap> maps = new TreeMap<String, Bitmap>();
        if(pFile != null && pFile.exists()){
			mPaths = imagePath(pFile);
	        if (!mPaths.isEmpty()) {
	            for (int i = 0; i < mPaths.size(); i++) {
	            	BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(mPaths.get(i),opts);
					if(bitmap != null) {
				        Bitmap newBit = Bitmap.createScaledBitmap(bitmap , 100, 80, true);
				        maps.put(mPaths.get(i), newBit);
					}
	            }
	        }
        }
        return maps;
    }
	
	/**
	 * The index must be inside mPaths, or get throws. The method returns false when the file
	 * cannot be deleted or has no thumbnail; in that second case the file is already gone from
	 * disk but its row remains.
	 */
	private boolean deletePicture(int position){
		boolean deleteresult = false;
		if(mPaths != null && mPaths.get(position) != null ){
			String path = mPaths.get(position);
			File file = new File(path);
			if(file != null && file.exists()){
				if(!file.delete()){
					return deleteresult;
				}
			}
			if(mMaps != null && mMaps.get(mPaths.get(position)) != null ){
				Bitmap bp = mMaps.get(mPaths.get(position));
				// The recycled bitmap must not be drawn again, so it is removed from the map and
				// the adapter is updated right away. The path is removed last because the earlier
				// lines look it up by position.
				bp.recycle();
				mMaps.remove(mPaths.get(position));
				mPaths.remove(position);
				mPictureAdapter.updateData(mPaths, mMaps);
				deleteresult = true;
			}
		}
		return deleteresult;
	}
	
    /**
     * Runs however the popup closes (cancel, the edit toggle, onHideDial or onDestory), so the
     * delete marks and the edit button are always reset together.
     */
    private PopupWindow.OnDismissListener onMyDismissLs = new PopupWindow.OnDismissListener() {
    	public void onDismiss() {
    		mPictureAdapter.onShowDelete(View.INVISIBLE);
			mEditViewHolder.editbtn.setBackgroundResource(R.drawable.edit_sel);
        }
    };
	

	private MyListView.IXListViewListener iXListViewLs = new MyListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
			// Pull-to-refresh only ends its animation; the folder is not scanned again.
			mPicturelv.stopRefresh();
		}
		
		@Override
		public void onLoadMore() {
			mPicturelv.stopLoadMore();
		}
	};

	private class EditViewHolder 
	{
		Button cancelbtn;
		Button deletebtn;
		Button selectallbtn;
		Button editbtn;
	}
	
	public void onShowDial()
	{
		// The isShowing check makes a repeated long press or edit tap a no-op while the popup is
		// already up.
		if(mPopup != null && !mPopup.isShowing())
		{
			mPopup.showAtLocation(mPicturelv,Gravity.BOTTOM, 0, 0);
		}
	}
	
	public void onHideDial()
	{
		if(mPopup != null && mPopup.isShowing())
		{
			mPopup.dismiss();
		}
	}
	
	public void onDestory() 
	{
		// Dismissing here also fires onMyDismissLs, which touches the adapter and the edit button.
		if (mPopup.isShowing()) 
		{
			mPopup.dismiss();
		}
	}
	
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
		case R.id.edit_btn:
			// The popup's visibility is the edit-mode state: if it is showing, the edit button
			// turns edit mode off, otherwise it turns it on.
			if(!mPopup.isShowing())
			{
				mEditViewHolder.editbtn.setBackgroundResource(R.drawable.add_dev_expand_sel);
				mPictureAdapter.onShowDelete(View.VISIBLE);
				onShowDial();
			}
			else 
			{
				mEditViewHolder.editbtn.setBackgroundResource(R.drawable.edit_sel);
				mPictureAdapter.onShowDelete(View.GONE);
				onHideDial();
			}
			break;
		case R.id.deletebtn:
			mPicturelv.requestLayout();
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
