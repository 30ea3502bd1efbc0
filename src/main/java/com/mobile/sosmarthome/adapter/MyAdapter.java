/*
 * List adapter whose rows are string resource ids, each shown in the platform's single-text row;
 * setType swaps the id array and refreshes the list.
 */
package com.mobile.sosmarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.sosmarthome.config.Config;

/**
 * One text row per string id of the chosen type. Type 0 is the window counts
 * (Config.wndnums_string_id); any other type lists nothing.
 */
public class MyAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so the list shows no rows until setType(0) is called.
	 */
	private int[] mStringIds = new int[0];

	public MyAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setType(int type) {
		if (type == 0) {
			mStringIds = Config.wndnums_string_id;
		} else {
			mStringIds = new int[0];
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mStringIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed string resource id, not its text.
		return mStringIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView text_tv = (TextView) view.findViewById(android.R.id.text1);
		// setText(int) resolves the resource id to its string.
		text_tv.setText(mStringIds[position]);
		return view;
	}

}
