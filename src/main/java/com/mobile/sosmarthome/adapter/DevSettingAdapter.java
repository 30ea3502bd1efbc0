package com.mobile.sosmarthome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mobile.sosmarthome.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SettingAdapter's rows with an icon (imagelist's "image") beside each item; the two lists are
 * parallel, one entry per row.
 */
public class DevSettingAdapter extends SettingAdapter {
	private ArrayList<HashMap<String, Object>> mImageList;

	public DevSettingAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist,
			ArrayList<HashMap<String, Object>> imagelist) {
		super(context, datalist);
		mImageList = imagelist;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		view = super.getView(position, view, parent);
		ImageView image_iv = (ImageView) view.findViewById(R.id.image);
		image_iv.setImageResource((Integer) mImageList.get(position).get("image"));
		image_iv.setVisibility(View.VISIBLE);
		return view;
	}

}
