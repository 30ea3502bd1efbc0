/*
 * Reads LoginId and ChannelNo from the intent, asks the device once in onCreate for that channel's
 * recordings, and lists each as its name plus begin and end time. Tapping a row stops any running
 * playback before opening the chosen file, and mPlayHandle tracks the one open session; the back
 * button and onDestroy stop it too.
 */
package com.mobile.sosmarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.base.BaseActivity;
import com.xm.FileData;
import com.xm.NetSdk;
import com.xm.video.MySurfaceView;

/**
 * 录像回放: lists the recordings of one channel of the device behind "LoginId" and plays the tapped
 * one. "ChannelNo" is the zero-based channel.
 */
public class RemotePlayBackActivity extends BaseActivity {

	private NetSdk mNetSdk;
	private long mLoginId;
	private FileData[] mFiles;
	private MySurfaceView mPlayView;
	private TextView mPlayStateTv;
	/**
	 * 0 means no playback is open; a positive value is the open session that StopPlayBack is
	 * given.
	 */
	private long mPlayHandle = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback);
		mNetSdk = NetSdk.getInstance();
		mLoginId = getIntent().getLongExtra("LoginId", 0);
		int channel = getIntent().getIntExtra("ChannelNo", 0);
		mPlayStateTv = (TextView) findViewById(R.id.playstate);
		mPlayView = new MySurfaceView(this, channel);
		mPlayView.setOnPlayStateListener(new MySurfaceView.OnPlayStateListener() {
			@Override
			public void onPlayState(int position, int playstate) {
				// Only state 2 shows as playing; every other state shows as stopped.
				mPlayStateTv.setText(playstate == 2 ? R.string.playing : R.string.stop);
			}
		});
		((FrameLayout) findViewById(R.id.play_fl)).addView(mPlayView);

		mFiles = mNetSdk.H264DVRFindFile(mLoginId, channel);
		String[] names = new String[mFiles.length];
		for (int i = 0; i < mFiles.length; i++) {
			// Names are built in mFiles order, so a list position indexes mFiles directly in the
			// click handler.
			names[i] = mFiles[i].sFileName + "\n" + mFiles[i].sBeginTime + " - " + mFiles[i].sEndTime;
		}
		ListView filelv = (ListView) findViewById(R.id.file_lv);
		filelv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		filelv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stopping first keeps at most one playback open; tapping the row already playing
				// restarts it.
				onStopPlayBack();
				mPlayHandle = mNetSdk.PlayBackByName(mLoginId, mFiles[position]);
				if (mPlayHandle > 0) {
					mPlayView.onPlay();
				} else {
					Toast.makeText(RemotePlayBackActivity.this, R.string.open_channel_f, Toast.LENGTH_SHORT).show();
				}
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onStopPlayBack();
				finish();
			}
		});
	}

	private void onStopPlayBack() {
		// The guard and the reset to 0 make repeated calls do nothing, as when back is followed by
		// onDestroy.
		if (mPlayHandle > 0) {
			mNetSdk.StopPlayBack(mPlayHandle);
			mPlayView.onStop();
			mPlayHandle = 0;
		}
	}

	@Override
	protected void onDestroy() {
		onStopPlayBack();
		super.onDestroy();
	}
}
