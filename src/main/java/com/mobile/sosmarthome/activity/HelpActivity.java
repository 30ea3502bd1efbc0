/*
 * Shows a help menu of five rows and a back button, all using this activity as their click
 * listener. Each row opens DetailActivity with a "text" extra holding one help string and a "tag"
 * extra naming the row, and back finishes the activity.
 */
package com.mobile.sosmarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.adapter.MediaAdapter;
import com.mobile.sosmarthome.base.BaseActivity;
import com.mobile.sosmarthome.view.MyListView;

/**
 * 帮助界面
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener{
	
	private Button mButton;
	private Context mContext;
	private MediaAdapter mPictureAdapter;
	public MyListView mPicturelv;
	private View mLayout;
	private LayoutInflater mInflater;
	private Intent intent;
	private RelativeLayout mDeclare;
	private RelativeLayout mMonitor;
	private RelativeLayout mFeature;
	private RelativeLayout mDevice;
	private RelativeLayout mFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		init();
	}

	/**
	 * Every view looked up here needs to exist in the help layout, since each one gets a listener
	 * right away.
	 */
	private void init(){
		mDeclare = (RelativeLayout)findViewById(R.id.declare);
		mMonitor = (RelativeLayout)findViewById(R.id.monitor);
		mFeature = (RelativeLayout)findViewById(R.id.feature);
		mDevice = (RelativeLayout)findViewById(R.id.device);
		mFile = (RelativeLayout)findViewById(R.id.file);
		mButton = (Button)findViewById(R.id.back);
		mDeclare.setOnClickListener(this);
		mMonitor.setOnClickListener(this);
		mFeature.setOnClickListener(this);
		mDevice.setOnClickListener(this);
		mFile.setOnClickListener(this);
		mButton.setOnClickListener(this);
	}
	
	public void onDestory(){
		
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by id; a click from a view whose id is not one of these six does
		// nothing.
		switch(v.getId()){
		case R.id.declare:
			// The intent field is replaced on each click, and the five rows differ only in their
			// two extras; for example, the monitor row sends help_monitor with the tag "monitor".
			intent = new Intent(HelpActivity.this,DetailActivity.class);
			intent.putExtra("text", getResources().getString(R.string.help_declare));
			intent.putExtra("tag", "declare");
			startActivity(intent);
			break;
		case R.id.monitor:
			intent = new Intent(HelpActivity.this,DetailActivity.class);
			intent.putExtra("text", getResources().getString(R.string.help_monitor));
			intent.putExtra("tag", "monitor");
			startActivity(intent);
			break;
		case R.id.feature:
			intent = new Intent(HelpActivity.this,DetailActivity.class);
			intent.putExtra("text", getResources().getString(R.string.help_feature));
			intent.putExtra("tag", "feature");
			startActivity(intent);
			break;
		case R.id.device:
			intent = new Intent(HelpActivity.this,DetailActivity.class);
			intent.putExtra("text", getResources().getString(R.string.help_device));
			intent.putExtra("tag", "device");
			startActivity(intent);
			break;
		case R.id.file:
			intent = new Intent(HelpActivity.this,DetailActivity.class);
			intent.putExtra("text", getResources().getString(R.string.help_file));
			intent.putExtra("tag", "file");
			startActivity(intent);
			break;
		case R.id.back:
			// Back is the last case, so it needs no break.
			HelpActivity.this.finish();
		}
		
	}
}
