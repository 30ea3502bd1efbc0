/*
 * Turns five rows of a caller-supplied layout into help links: each tap opens DetailActivity with
 * that topic's help text under "text" and a topic key under "tag". The layout must contain all
 * five row ids, because init sets a listener on each lookup result without a null check.
 */
package com.mobile.sosmarthome.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.activity.DetailActivity;
import com.mobile.sosmarthome.adapter.MediaAdapter;
import com.mobile.sosmarthome.view.MyListView;

@SuppressLint("HandlerLeak")
public class HelpDlg  implements View.OnClickListener{
	private Context mContext;
	private View mLayout;
	private LayoutInflater mInflater;
	public MyListView mPicturelv;
	private RelativeLayout mDeclare,mMonitor,mFeature,mDevice,mFile;
	private MediaAdapter mPictureAdapter;
	private Intent intent;
	
	/**
	 * Keeps the given layout and wires its rows at once; nothing is inflated here.
	 */
	public HelpDlg(Context context,View layout) {
		mContext = context;
		mLayout = layout;
		mInflater = LayoutInflater.from(context);
		init();
	}

	/**
	 * Finds the declare, monitor, feature, device and file rows by id.
	 */
	private void init() {
		mDeclare = (RelativeLayout)mLayout.findViewById(R.id.declare);
		mMonitor = (RelativeLayout)mLayout.findViewById(R.id.monitor);
		mFeature = (RelativeLayout)mLayout.findViewById(R.id.feature);
		mDevice = (RelativeLayout)mLayout.findViewById(R.id.device);
		mFile = (RelativeLayout)mLayout.findViewById(R.id.file);
		
		
		mDeclare.setOnClickListener(this);
		mMonitor.setOnClickListener(this);
		mFeature.setOnClickListener(this);
		mDevice.setOnClickListener(this);
		mFile.setOnClickListener(this);
	}
	
	
	
	/**
	 * Has no body; the row listeners stay attached to the caller's views.
	 */
	public void onDestory() {

	}



	/**
	 * Each case builds a new intent into the shared field, adds the matching help string and tag
	 * and starts the activity from mContext; taps on other views fall to default and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.declare:
			intent = new Intent(mContext,DetailActivity.class);
			intent.putExtra("text", mContext.getResources().getString(R.string.help_declare));
			intent.putExtra("tag", "declare");
			mContext.startActivity(intent);
			break;
		case R.id.feature:
			intent = new Intent(mContext,DetailActivity.class);
			intent.putExtra("text", mContext.getResources().getString(R.string.help_feature));
			intent.putExtra("tag", "feature");
			mContext.startActivity(intent);
			break;
		case R.id.monitor:
			intent = new Intent(mContext,DetailActivity.class);
			intent.putExtra("text", mContext.getResources().getString(R.string.help_monitor));
			intent.putExtra("tag", "monitor");
			mContext.startActivity(intent);
			break;
		case R.id.device:
			intent = new Intent(mContext,DetailActivity.class);
			intent.putExtra("text", mContext.getResources().getString(R.string.help_device));
			intent.putExtra("tag", "device");
			mContext.startActivity(intent);
			break;
		case R.id.file:
			intent = new Intent(mContext,DetailActivity.class);
			intent.putExtra("text", mContext.getResources().getString(R.string.help_file));
			intent.putExtra("tag", "file");
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}
	

}
