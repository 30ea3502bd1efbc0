package com.mobile.sosmarthome.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.base.BaseActivity;
import com.mobile.sosmarthome.config.Config;
import com.mobile.sosmarthome.dialog.HelpDlg;
import com.mobile.sosmarthome.dialog.PictureListDlg;
import com.mobile.sosmarthome.dialog.SettingDlg;
import com.mobile.sosmarthome.dialog.VideoListDlg;
import com.mobile.sosmarthome.jni.EphemeralData;
import com.xm.DevInfo;
import com.xm.NetSdk;

import java.io.UnsupportedEncodingException;

/**
 * 主界面: a menu of pages, each built once on its own slot of Config's parallel btn_id, tv_id and
 * layout_id. logintype 1 follows an account login, 0 a try without one.
 */
@SuppressLint("HandlerLeak")
public class MyEyeMainActivity extends BaseActivity implements View.OnClickListener {
	/** Help has no MAINMENU flag of its own and takes the next free slot. */
	private static final int HELP_SLOT = 6;
	/** The slots on the menu; demonstration is left out, since nothing opens a demonstration device. */
	private static final int[] SLOTS = { Config.MAINMENU.MAIN_MENU_DEVICELIST_FLAG,
			Config.MAINMENU.MAIN_MENU_VIDEO_FLAG, Config.MAINMENU.MAIN_MENU_PICTURE_FLAG,
			Config.MAINMENU.MAIN_MENU_SETTING_FLAG, Config.MAINMENU.MAIN_MENU_CANCELLATION, HELP_SLOT };

	private EphemeralData mEphemeralData;
	private NetSdk mNetSdk;
	private DevListAdapter mDevAdapter;
	private VideoListDlg mVideoListDlg;
	private PictureListDlg mPictureListDlg;
	private SettingDlg mSettingDlg;
	private HelpDlg mHelpDlg;
	/** The login of the device whose live view was opened last. */
	private long mLiveLoginId;

	/**
	 * 0 redraws the device list, 1 reports a failed device login, 2 opens the live view of the
	 * device at arg1.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(MyEyeMainActivity.this, R.string.login_dev_f, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				mLiveLoginId = mEphemeralData.mDevInfoList.get(msg.arg1).LoginId;
				Intent it = new Intent(MyEyeMainActivity.this, WindowViewDlg.class);
				it.putExtra("devid", msg.arg1);
				it.putExtra("chnid", 0);
				startActivity(it);
				break;
			default:
				break;
			}
			mDevAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mEphemeralData = EphemeralData.getInstance(this);
		if (getIntent().getIntExtra("logintype", 0) == 0) {
			mEphemeralData.clearData();
		}
		mNetSdk = NetSdk.getInstance();
		mNetSdk.setOnDisConnectListener(onDisConnectLs);
		for (int slot : SLOTS) {
			findViewById(Config.btn_id[slot]).setOnClickListener(this);
		}
		ListView devlv = (ListView) findViewById(R.id.dev_lv);
		mDevAdapter = new DevListAdapter();
		devlv.setAdapter(mDevAdapter);
		devlv.setOnItemClickListener(onDevClick);
		showPage(Config.MAINMENU.MAIN_MENU_DEVICELIST_FLAG);
	}

	/**
	 * Shows the page of the slot and hides the others; a page is built the first time it shows.
	 */
	private void showPage(int slot) {
		for (int s : SLOTS) {
			View page = findViewById(Config.layout_id[s]);
			if (page != null) {
				page.setVisibility(s == slot ? View.VISIBLE : View.GONE);
			}
			((ImageButton) findViewById(Config.btn_id[s]))
					.setImageResource(s == slot ? R.drawable.page_dian_1 : R.drawable.page_dian_3);
		}
		ViewGroup page = (ViewGroup) findViewById(Config.layout_id[slot]);
		switch (slot) {
		case Config.MAINMENU.MAIN_MENU_VIDEO_FLAG:
			if (mVideoListDlg == null) {
				mVideoListDlg = new VideoListDlg(this, page);
			}
			break;
		case Config.MAINMENU.MAIN_MENU_PICTURE_FLAG:
			if (mPictureListDlg == null) {
				mPictureListDlg = new PictureListDlg(this, LayoutInflater.from(this).inflate(R.layout.picture_list, page));
			}
			break;
		case Config.MAINMENU.MAIN_MENU_SETTING_FLAG:
			if (mSettingDlg == null) {
				mSettingDlg = new SettingDlg(this, page, null);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				mSettingDlg.setScreenSize(dm.widthPixels, dm.heightPixels);
			}
			break;
		case HELP_SLOT:
			if (mHelpDlg == null) {
				mHelpDlg = new HelpDlg(this, LayoutInflater.from(this).inflate(R.layout.help, page));
				page.findViewById(R.id.back).setVisibility(View.GONE); // only HelpActivity handles it
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		for (int slot : SLOTS) {
			if (v.getId() == Config.btn_id[slot]) {
				if (slot == Config.MAINMENU.MAIN_MENU_CANCELLATION) {
					onLogout();
				} else {
					showPage(slot);
				}
			}
		}
	}

	/**
	 * Forgets the account's devices, turns auto-login off and returns to the login screen.
	 */
	private void onLogout() {
		mEphemeralData.clearData();
		getSharedPreferences("userInfo", MODE_PRIVATE).edit().putBoolean("remember_pwds", false).commit();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	/**
	 * A logged-in device opens at once; any other is logged in on a worker thread first, with its
	 * progress bar shown meanwhile.
	 */
	private AdapterView.OnItemClickListener onDevClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			final DevInfo info = mEphemeralData.mDevInfoList.get(position);
			if (info.devStatus == Config.DevStatus.DevLogined) {
				mHandler.obtainMessage(2, position, 0).sendToTarget();
				return;
			}
			if (info.devStatus == Config.DevStatus.DevLogining) {
				return;
			}
			info.devStatus = Config.DevStatus.DevLogining;
			mEphemeralData.inputShowBarData(position, true);
			mDevAdapter.notifyDataSetChanged();
			new Thread(new Runnable() {
				@Override
				public void run() {
					long loginid = mNetSdk.onLoginDev(info);
					mEphemeralData.inputShowBarData(position, false);
					if (loginid > 0) {
						info.LoginId = loginid;
						info.devStatus = Config.DevStatus.DevLogined;
						mHandler.obtainMessage(2, position, 0).sendToTarget();
					} else {
						info.devStatus = Config.DevStatus.DevLoginFai;
						mHandler.sendEmptyMessage(1);
					}
				}
			}).start();
		}
	};

	/**
	 * A device gone offline is marked logged out; when its live view was opened last, that view is
	 * told through the device state broadcast.
	 */
	private NetSdk.OnDisConnectListener onDisConnectLs = new NetSdk.OnDisConnectListener() {
		@Override
		public void onDisConnect(long loginid, String serialnumber) {
			for (DevInfo info : mEphemeralData.mDevInfoList) {
				if (info.LoginId == loginid) {
					info.devStatus = Config.DevStatus.DevNotLogin;
				}
			}
			if (loginid == mLiveLoginId) {
				Intent it = new Intent("device.state.action.broadcast");
				it.putExtra("state", 0);
				sendBroadcast(it);
			}
			mHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Request 2 is BellSettingDlg's ringtone picker: a null pick is silence, saved as "mute". The
	 * name is shown where the settings page exists; the bell dialog reads the saved one when it opens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			String bellname = uri == null ? getString(R.string.mute)
					: RingtoneManager.getRingtone(this, uri).getTitle(this);
			getSharedPreferences("my_pref", MODE_PRIVATE).edit()
					.putString("belluri", uri == null ? "mute" : uri.toString())
					.putString("bellname", bellname).commit();
			if (mSettingDlg != null) {
				mSettingDlg.SetBellName(bellname);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mVideoListDlg != null) {
			mVideoListDlg.onDestory();
		}
		if (mPictureListDlg != null) {
			mPictureListDlg.onDestory();
		}
		super.onDestroy();
	}

	/**
	 * One row a device: its name, and a progress bar while it logs in.
	 */
	private class DevListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mEphemeralData.mDevInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mEphemeralData.mDevInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(MyEyeMainActivity.this).inflate(R.layout.devlist_item, null);
			}
			TextView name = (TextView) view.findViewById(R.id.devname);
			try {
				name.setText(new String(mEphemeralData.mDevInfoList.get(position).DevName, "GBK"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			((ProgressBar) view.findViewById(R.id.dev_pb))
					.setVisibility(mEphemeralData.getShowBarData(position) ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
