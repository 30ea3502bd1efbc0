package com.mobile.sosmarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.sosmarthome.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of a string id (datalist's "item") and an icon (imagelist's "image"); the two lists are
 * parallel, one entry per row.
 */
public class DevSettingAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> mDataList;
	private ArrayList<HashMap<String, Object>> mImageList;

	public DevSettingAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist,
			ArrayList<HashMap<String, Object>> imagelist) {
		mInflater = LayoutInflater.from(context);
		mDataList = datalist;
		mImageList = imagelist;
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.setting_item, parent, false);
			holder = new ViewHolder();
			holder.item_tv = (TextView) view.findViewById(R.id.item);
			holder.content_tv = (TextView) view.findViewById(R.id.content);
			holder.image_iv = (ImageView) view.findViewById(R.id.image);
			holder.content_tv.setVisibility(View.GONE);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		int itemId = (Integer) mDataList.get(position).get("item");
		holder.item_tv.setText(itemId);
		int imageId = (Integer) mImageList.get(position).get("image");
		holder.image_iv.setImageResource(imageId);

		return view;
	}

	class ViewHolder {

		public TextView item_tv;
		public TextView content_tv;
		public ImageView image_iv;

	}

}
