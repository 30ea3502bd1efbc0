/*
 * Binds a list of maps to setting_item rows: "item" gives the label's string resource id and
 * "content" the text beside it. Views are recycled through a ViewHolder, and the row's image
 * starts hidden so a subclass such as DevSettingAdapter decides whether to show it.
 */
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
 * Rows of a string id under "item" and an optional text under "content".
 */
public class SettingAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> mData;

	public SettingAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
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
			// Hidden only when the row is first inflated; a recycled row keeps whatever visibility
			// it was last given.
			holder.image_iv.setVisibility(View.GONE);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		HashMap<String, Object> map = mData.get(position);
		// Every map must hold a non-null Integer under "item"; anything else fails the cast or the
		// unboxing.
		int itemId = (Integer) map.get("item");
		holder.item_tv.setText(itemId);
		Object content = map.get("content");
		// A missing content shows as empty text, clearing what a recycled row showed before.
		holder.content_tv.setText(content != null ? content.toString() : "");

		return view;
	}

	class ViewHolder {

		public TextView item_tv;
		public TextView content_tv;
		public ImageView image_iv;

	}

}
