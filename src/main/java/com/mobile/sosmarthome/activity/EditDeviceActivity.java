/*
 * Shows the device_edit layout and nothing more: it keeps no state and handles no events.
 */
package com.mobile.sosmarthome.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.base.BaseActivity;

/**
 * 设备编辑
 */
@SuppressLint("HandlerLeak")
public class EditDeviceActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_edit);
	}

}
