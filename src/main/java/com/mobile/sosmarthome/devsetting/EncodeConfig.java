/*
 * Edits one device's encode quality: onCreate fills a spinner from Config.QUALITY and reads the
 * device config into mEncodeConfig, and OK writes it back with only iQuality changed. The read and
 * the write pass the same command, channel and wait arguments.
 */
package com.mobile.sosmarthome.devsetting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.config.Config;
import com.xm.NetSdk;
import com.xm.SDK_EncodeConfig;

/**
 * The encode config of device: reads its quality when opened, and OK writes the picked one of
 * Config.QUALITY back.
 */
public class EncodeConfig extends Activity implements View.OnClickListener {

	private NetSdk mNetSdk;
	private long mLoginId;
	/**
	 * Filled by the read in onCreate and reused by the write, so fields other than iQuality go
	 * back as they were read.
	 */
	private SDK_EncodeConfig mEncodeConfig;
	private Spinner mQualitySp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.encodeconfig);
		mLoginId = getIntent().getLongExtra("LoginId", 0);
		mNetSdk = NetSdk.getInstance();

		String[] qualities = new String[Config.QUALITY.length];
		for (int i = 0; i < qualities.length; i++) {
			qualities[i] = getString(Config.QUALITY[i]);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, qualities);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mQualitySp = (Spinner) findViewById(R.id.quality_sp);
		mQualitySp.setAdapter(adapter);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

		mEncodeConfig = new SDK_EncodeConfig();
		if (mNetSdk.H264DVRGetDevConfig(mLoginId, 33L, -1, mEncodeConfig, 5000)) {
			// The spinner position is used directly as the iQuality value, here and on OK; when
			// the read fails the spinner stays on its first entry.
			mQualitySp.setSelection(mEncodeConfig.iQuality);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			mEncodeConfig.iQuality = mQualitySp.getSelectedItemPosition();
			if (mNetSdk.H264DVRSetDevConfig(mLoginId, 33L, -1, mEncodeConfig, 5000)) {
				Toast.makeText(this, R.string.save_s, Toast.LENGTH_LONG).show();
				// The screen closes only after a successful write; on failure it stays open for
				// another try.
				finish();
			} else {
				Toast.makeText(this, R.string.save_f, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
