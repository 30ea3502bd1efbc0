/*
 * Lets the user pick one of two alarm modes and applies it to the phone's notification volume
 * through AudioManager. Checking a radio button only stores a volume level in a field. OK writes
 * that level to STREAM_NOTIFICATION, and Cancel closes the screen.
 */
package com.mobile.sosmarthome.devsetting;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.mobile.sosmarthome.R;
import com.xm.NetSdk;
import com.xm.SDK_RECORDCONFIG;

/**
 * Device alarm config
 */
public class AlarmConfig extends Activity implements View.OnClickListener {
	private static final String	MYLOG = "AlarmConfig";

	class ViewHolder {
		RadioGroup recordmode_rg;
		RadioButton manual_rb;
		RadioButton close_rb;
		Button ok;
		Button cancel;
	}

	private NetSdk mNetSdk;
	private long mLoginId;

	private ViewHolder mViewHolder;
	private SDK_RECORDCONFIG mRecordConfig;
	private AudioManager audioManager;
	//the user set volume
	private int volume;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmconfig);
		audioManager=(AudioManager)this.getSystemService(AUDIO_SERVICE);
		initLayout();
	}
	
	private void initLayout() {
		mViewHolder = new ViewHolder();
		mViewHolder.ok = (Button)findViewById(R.id.ok);
		mViewHolder.ok.setOnClickListener(this);
		mViewHolder.cancel = (Button)findViewById(R.id.cancel);
		mViewHolder.cancel.setOnClickListener(this);
		mViewHolder.recordmode_rg=(RadioGroup) findViewById(R.id.alarm_rg);
		mViewHolder.manual_rb = (RadioButton) findViewById(R.id.manual_rb);
		mViewHolder.close_rb = (RadioButton) findViewById(R.id.close_rb);
		mViewHolder.recordmode_rg.setOnCheckedChangeListener(myOnCheckedChangeLs);

	}
	/**
	 * Maps the checked button to a volume index: the manual button gives 7 and the close button
	 * gives 0. Any other id leaves the previous value in place.
	 */
	RadioGroup.OnCheckedChangeListener myOnCheckedChangeLs = new RadioGroup.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(checkedId==mViewHolder.manual_rb.getId()){
				volume=7;
			}else if(checkedId==mViewHolder.close_rb.getId()){
				volume=0;
			}
		}
	};
	

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ok:
			// volume starts at 0, so OK before any choice sets the notification stream to 0. Flags
			// 0 changes the level without showing the system volume UI, and the screen stays open
			// after saving.
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume,0 );
			Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}
}
