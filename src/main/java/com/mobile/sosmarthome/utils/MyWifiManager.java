package com.mobile.sosmarthome.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Thin wrapper over the phone's WifiManager.
 */
public class MyWifiManager {

	private WifiManager mWifiManager;

	public MyWifiManager(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Asks for a new scan; type is not read. Results come later, so getWifiList right after
	 * returns the last finished scan.
	 */
	@SuppressWarnings("deprecation")
	public void startScan(int type) {
		mWifiManager.startScan();
	}

	public List<ScanResult> getWifiList() {
		return mWifiManager.getScanResults();
	}
}
