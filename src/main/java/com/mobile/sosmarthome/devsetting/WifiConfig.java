/*
 * Shows and edits a device's Wi-Fi and DHCP settings through NetSdk, addressing the device by the
 * "LoginId" long passed in the starting intent. onCreate starts a scan through MyWifiManager,
 * keeps its network list and wires the views. It then reads config id 66 into SDK_NetWifiConfig
 * and id 37 into SDK_NetDHCPConfig on a pool thread. Picking a hotspot and tapping the two toggles
 * only change those in-memory configs; OK writes both back to the device and closes the screen if
 * both writes succeed. mNetWifiConfig and mNetDHCPConfig stay null until their reads succeed, and
 * every edit path checks for null first.
 */
package com.mobile.sosmarthome.devsetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.adapter.WifiAdapter;
import com.mobile.sosmarthome.utils.MyWifiManager;
import com.xm.NetSdk;
import com.xm.SDK_NetDHCPConfig;
import com.xm.SDK_NetWifiConfig;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The wifi config of device
 */
public class WifiConfig extends Activity implements View.OnClickListener {

	/**
	 * Each setting row is a clickable RelativeLayout with a label or an on/off icon inside it;
	 * clicks go to the row, not to the icon.
	 */
	class ViewHolder {
		RelativeLayout wifihotspot_rl;
		TextView wifiname_tv;

		RelativeLayout wifienable_rl;
		ImageView wifienable_iv;

		RelativeLayout dhcp_rl;
		TextView dhcp_tv;
		ImageView dhcp_iv;

		Button save_btn;
		Button cancel_btn;
	}

	private boolean mbWiFiEnable;
	private Context mContext;
	private ViewHolder mViewHolder;
	private NetSdk mNetSdk;
	private long mLoginId;
	private SDK_NetWifiConfig mNetWifiConfig;
	private SDK_NetDHCPConfig mNetDHCPConfig;
	private MyWifiManager mWifiManager;
	private ExecutorService mThreads;
	/**
	 * Network list taken in init and assigned only there. The hotspot dialog both shows this list
	 * and indexes into it.
	 */
	private List<ScanResult> mWifiResult;
	/**
	 * Network chosen in the hotspot list, read again by the password dialog's OK handler.
	 */
	private ScanResult mSelectedWifiInfo;
	private String mWiFiPasswnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wificonfig);
		mContext = this;
		init();
		initLayout();
		initData();
	}

	/**
	 * init must run before initData, which uses mThreads, and before any hotspot tap, which needs
	 * mWifiResult.
	 */
	private void init() {
		// wifi
		mWifiManager = new MyWifiManager(mContext);
		mWifiManager.startScan(0);
		mWifiResult = mWifiManager.getWifiList();

		mThreads = Executors.newCachedThreadPool();

	}

	private void initLayout() {
		mViewHolder = new ViewHolder();
		// wifi
		mViewHolder.wifihotspot_rl = (RelativeLayout) findViewById(R.id.wifihotspot_rl);
		mViewHolder.wifihotspot_rl.setOnClickListener(this);
		mViewHolder.wifiname_tv = (TextView) findViewById(R.id.wifiname_tv);

		mViewHolder.wifienable_rl = (RelativeLayout) findViewById(R.id.wifienable_rl);
		mViewHolder.wifienable_rl.setOnClickListener(this);
		mViewHolder.wifienable_iv = (ImageView) findViewById(R.id.wifienable_iv);

		mViewHolder.dhcp_rl = (RelativeLayout) findViewById(R.id.dhcp_rl);
		mViewHolder.dhcp_iv = (ImageView) findViewById(R.id.dhcp_iv);
		mViewHolder.dhcp_rl.setOnClickListener(this);

		// common
		mViewHolder.save_btn = (Button) findViewById(R.id.ok);
		mViewHolder.save_btn.setOnClickListener(this);
		mViewHolder.cancel_btn = (Button) findViewById(R.id.cancel);
		mViewHolder.cancel_btn.setOnClickListener(this);

	}

	private void initData() {
		// Falls back to 0 when the intent carries no LoginId, and that value is then passed to
		// every SDK call.
		mLoginId = getIntent().getLongExtra("LoginId", 0);
		mNetSdk = NetSdk.getInstance();

		// The two reads block up to 5000 ms each, so they run on a worker thread and the views
		// are filled on the UI thread. A config is kept only when its read succeeded; until then
		// it is null and OK sends nothing.
		mThreads.execute(new Runnable() {
			@Override
			public void run() {
				// wifi
				final SDK_NetWifiConfig wifiConfig = new SDK_NetWifiConfig();
				// Blocking call with a 5000 ms timeout. If it fails, the views keep their layout
				// defaults.
				final boolean bwifi = mNetSdk.H264DVRGetDevConfig(mLoginId,
						66L, -1,
						wifiConfig, 5000);
				// The DHCP read runs after the Wi-Fi read on the same thread, so both finish
				// before the UI update is posted.
				final SDK_NetDHCPConfig dhcpConfig = new SDK_NetDHCPConfig();
				final boolean bdhcp = mNetSdk.H264DVRGetDevConfig(mLoginId,
						37L, -1,
						dhcpConfig, 5000);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The Wi-Fi and DHCP results are applied independently, so one config can
						// load while the other stays null.
						if (bwifi) {
							mNetWifiConfig = wifiConfig;
							mViewHolder.wifiname_tv.setText(mNetWifiConfig.sSSID);
							if (mNetWifiConfig.bEnable) {
								mViewHolder.wifienable_iv
										.setImageResource(R.drawable.autologin_on);
							} else {
								mViewHolder.wifienable_iv
										.setImageResource(R.drawable.autologin_off);
							}
						}

						if (bdhcp) {
							mNetDHCPConfig = dhcpConfig;
							if (mNetDHCPConfig.bEnable_3) {
								mViewHolder.dhcp_iv
										.setImageResource(R.drawable.autologin_on);
							} else {
								mViewHolder.dhcp_iv
										.setImageResource(R.drawable.autologin_off);
							}
						}
					}
				});
			}
		});

	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ok:
			// Short-circuit order: both configs must be loaded, and then the Wi-Fi config is
			// written. If any of these steps fails, the DHCP write is skipped. Both writes run on
			// the UI thread with the same 5000 ms timeout as the reads.
			boolean bret = mNetWifiConfig != null && mNetDHCPConfig != null
					&& mNetSdk.H264DVRSetDevConfig(mLoginId, 66L, -1, mNetWifiConfig, 5000);
			if (bret) {
				// Reached only after the Wi-Fi write succeeded. If this DHCP write fails, the
				// Wi-Fi change has already been sent, the failure toast shows, and the screen
				// stays open for a retry.
				bret = mNetSdk.H264DVRSetDevConfig(mLoginId,
						37L,
						-1, mNetDHCPConfig,
						5000);
				if (bret) {
					Toast.makeText(mContext, R.string.save_s, Toast.LENGTH_LONG)
							.show();
					finish();
				} else {
					Toast.makeText(mContext, R.string.save_f, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(mContext, R.string.save_f, Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.cancel:
			finish();
			break;
		case R.id.wifihotspot_rl:
			// Like the toggles, a network is picked only into a config read from the device.
			if (mNetWifiConfig == null)
				break;
			final Dialog dialog1 = new Dialog(mContext);

			ListView mListView = new ListView(this);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes mWifiResult, so WifiAdapter must show mWifiResult in the same
					// order.
					mSelectedWifiInfo = mWifiResult.get(position);
					final String sEncrypType;
					final String sAuth;
					// WPA2 is tested before WPA because a "WPA2" capabilities string also contains
					// "WPA". Within each, CCMP is tested first, so "[WPA2-PSK-CCMP+TKIP][ESS]"
					// yields AES and WPA2. A string with no WPA, such as "[ESS]", falls through to
					// NONE and OPEN.
					if (mSelectedWifiInfo.capabilities.contains("WPA2")
							&& mSelectedWifiInfo.capabilities.contains("CCMP")) {
						sEncrypType = "AES";
						sAuth = "WPA2";
					} else if (mSelectedWifiInfo.capabilities.contains("WPA2")
							&& mSelectedWifiInfo.capabilities.contains("TKIP")) {
						sEncrypType = "TKIP";
						sAuth = "WPA2";
					} else if (mSelectedWifiInfo.capabilities.contains("WPA")
							&& mSelectedWifiInfo.capabilities.contains("TKIP")) {
						sEncrypType = "TKIP";
						sAuth = "WPA";
					} else if (mSelectedWifiInfo.capabilities.contains("WPA")
							&& mSelectedWifiInfo.capabilities.contains("CCMP")) {
						sEncrypType = "AES";
						sAuth = "WPA";
					} else {
						sEncrypType = "NONE";
						sAuth = "OPEN";
					}
					// SSID and encryption are written into mNetWifiConfig only when the network is
					// taken: at once for an open one, on OK of the password dialog for a secured
					// one. Cancelling that dialog leaves the config and the label as they were,
					// and the hotspot list stays open.
					if (!sEncrypType.equals("NONE")) {
						final EditText edittext = new EditText(mContext);
						new AlertDialog.Builder(mContext)
								.setTitle(R.string.password)
								.setView(edittext)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The password is read from the field only here,
												// when the positive button is pressed, and is copied
												// unchanged into sKeys.
												mWiFiPasswnd = edittext
														.getText().toString();
												mNetWifiConfig.sSSID = mSelectedWifiInfo.SSID;
												mNetWifiConfig.sEncrypType = sEncrypType;
												mNetWifiConfig.sAuth = sAuth;
												mNetWifiConfig.nKeyType = 1;
												mNetWifiConfig.sKeys = mWiFiPasswnd;
												mViewHolder.wifiname_tv
														.setText(mSelectedWifiInfo.SSID
																.toString());
												dialog1.dismiss();
											}
										})
								.setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										}).create().show();
					} else {
						// An open network writes no key, so sKeys keeps whatever the device config
						// already held.
						mNetWifiConfig.sSSID = mSelectedWifiInfo.SSID;
						mNetWifiConfig.sEncrypType = sEncrypType;
						mNetWifiConfig.sAuth = sAuth;
						mNetWifiConfig.nKeyType = 1;
						mViewHolder.wifiname_tv.setText(mSelectedWifiInfo.SSID
								.toString());
						dialog1.dismiss();
					}
				}
			});

			WifiAdapter iAdapter = new WifiAdapter(this, mWifiResult, "Car");
			mListView.setAdapter(iAdapter);

			dialog1.setTitle(R.string.wifi_hotspot);
			dialog1.setContentView(mListView);
			// The dialog is rebuilt on each tap, with a fresh ListView and adapter.
			dialog1.show();

			break;
		case R.id.wifienable_rl:
			if (mNetWifiConfig != null) {
				// Only the in-memory config and the icon change; nothing reaches the device until
				// OK.
				mNetWifiConfig.bEnable = !mNetWifiConfig.bEnable;
				if (mNetWifiConfig.bEnable) {
					mViewHolder.wifienable_iv
							.setImageResource(R.drawable.autologin_on);
				} else {
					mViewHolder.wifienable_iv
							.setImageResource(R.drawable.autologin_off);
				}
			}
			break;
		case R.id.dhcp_rl:
			if (mNetDHCPConfig != null) {
				// Same as the Wi-Fi toggle: flips bEnable_3 locally and updates dhcp_iv to match.
				mNetDHCPConfig.bEnable_3 = !mNetDHCPConfig.bEnable_3;
				if (mNetDHCPConfig.bEnable_3) {
					mViewHolder.dhcp_iv
							.setImageResource(R.drawable.autologin_on);
				} else {
					mViewHolder.dhcp_iv
							.setImageResource(R.drawable.autologin_off);
				}
			}
			break;

		default:
			break;
		}
	}

}
