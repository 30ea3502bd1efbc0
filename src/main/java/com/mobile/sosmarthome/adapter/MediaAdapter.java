package com.mobile.sosmarthome.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.sosmarthome.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeSet;

/**
 * Rows of thumbnail, file name and delete check box for a list of media files. The path list
 * and thumbnail map are the caller's own objects, not copies, so the caller may add to them and
 * call notifyDataSetChanged.
 */
public class MediaAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> mPaths;
	private Map<String, Bitmap> mThumbnails;
	// Zero-based positions of the checked rows.
	private TreeSet<Integer> mChecked = new TreeSet<Integer>();
	private int mDeleteVisibility = View.GONE;

	public MediaAdapter(Context context, ArrayList<String> paths,
			Map<String, Bitmap> thumbnails) {
		mInflater = LayoutInflater.from(context);
		mPaths = paths;
		mThumbnails = thumbnails;
	}

	@Override
	public int getCount() {
		return mPaths != null ? mPaths.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.media_item, parent, false);
			holder = new ViewHolder();
			holder.image_iv = (ImageView) view.findViewById(R.id.image);
			holder.filename_tv = (TextView) view.findViewById(R.id.filename);
			holder.delete_cb = (CheckBox) view.findViewById(R.id.delete_cb);
			// A focusable box would take the row's item clicks.
			holder.delete_cb.setFocusable(false);
			// The box's tag holds the position of the row it is bound to.
			holder.delete_cb
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton button,
								boolean isChecked) {
							Integer pos = (Integer) button.getTag();
							if (pos == null) {
								return;
							}
							if (isChecked) {
								mChecked.add(pos);
							} else {
								mChecked.remove(pos);
							}
						}
					});
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		String path = mPaths.get(position);
		Bitmap thumbnail = mThumbnails != null ? mThumbnails.get(path) : null;
		if (thumbnail != null) {
			holder.image_iv.setImageBitmap(thumbnail);
		} else {
			holder.image_iv.setImageDrawable(null);
		}
		holder.filename_tv.setText(new File(path).getName());

		// Tag first, so the listener files the state under this row.
		holder.delete_cb.setTag(position);
		holder.delete_cb.setChecked(mChecked.contains(position));
		holder.delete_cb.setVisibility(mDeleteVisibility);

		return view;
	}

	/**
	 * visibility is View.VISIBLE (0), INVISIBLE (4) or GONE (8); hiding the boxes clears the
	 * checks.
	 */
	public void onShowDelete(int visibility) {
		mDeleteVisibility = visibility;
		if (visibility != View.VISIBLE) {
			mChecked.clear();
		}
		notifyDataSetChanged();
	}

	public void onSelectAll() {
		for (int i = 0; i < getCount(); i++) {
			mChecked.add(i);
		}
		notifyDataSetChanged();
	}

	/**
	 * Deletes the checked files and drops their rows and thumbnails. A file that cannot be
	 * deleted keeps its row.
	 */
	public void deleteData() {
		// From the last row up, so the positions still to visit do not shift.
		for (int pos : mChecked.descendingSet()) {
			if (pos < getCount()) {
				String path = mPaths.get(pos);
				File file = new File(path);
				if (!file.exists() || file.delete()) {
					mPaths.remove(pos);
					if (mThumbnails != null) {
						mThumbnails.remove(path);
					}
				}
			}
		}
		mChecked.clear();
		notifyDataSetChanged();
	}

	public void updateData(ArrayList<String> paths, Map<String, Bitmap> thumbnails) {
		mPaths = paths;
		mThumbnails = thumbnails;
		mChecked.clear();
		notifyDataSetChanged();
	}

	class ViewHolder {

		public ImageView image_iv;
		public TextView filename_tv;
		public CheckBox delete_cb;

	}

}
