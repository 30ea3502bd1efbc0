/*
 * Builds the settings page: a three-row list (no-disturb, bell setting, and an about row showing
 * the app version) plus an exit button. Row 0 starts the NodisturbConfig activity, row 1 creates
 * and shows a BellSettingDlg sized from the dimensions given to setScreenSize, and row 2 does
 * nothing when tapped. The update check asks NetSdk for update data; it forwards a new-version
 * signal to the caller's handler as message 100 and reports the "already latest" and "check
 * failed" results as toasts through mHandler2.
 */
package com.mobile.sosmarthome.dialog;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.adapter.SettingAdapter;
import com.mobile.sosmarthome.devsetting.NodisturbConfig;
import com.mobile.sosmarthome.jni.EphemeralData;
import com.mobile.sosmarthome.utils.MyUtils;
import com.mobile.sosmarthome.utils.OutputDebug;
import com.mobile.sosmarthome.view.CornerListView;
import com.xm.NetSdk;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingDlg 
{
    private static final String MYLOG = "SettingDlg";
	private EphemeralData mEphemeralData = null;
	private NetSdk mNetSdk = null;
	
	private Context mContext;
	
	private NotificationManager mNotificationManager;
    private BellSettingDlg bellsetdlg;
    private int mScreenWidth;
    private int mScreenHeight;
	private ViewHolder mViewHolder;
	class ViewHolder  
	{
		CornerListView mListView;
		Button mExit;
		TextView mTitle_tv;
		ArrayList<HashMap<String, Object>> datalist = null;
	}
	
	private LayoutInflater mInflater;
	private View mLayout;
	private Handler mHandler;
	
	public SettingDlg(Context context, View layout, Handler handler){
		this.mContext = context;
		this.mLayout = layout;
		this.mHandler = handler;
		mInflater = LayoutInflater.from(mContext);
	    mEphemeralData = EphemeralData.getInstance(mContext);
	    mNetSdk = NetSdk.getInstance();
		init();
		mNotificationManager =(NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void init() {
		mViewHolder = new ViewHolder();
		// Each row is a map with an "item" string resource and, for the about row only, a
		// "content" text; a row's list position decides which branch of the click switch runs.
		mViewHolder.datalist = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("item", R.string.disturb_config);

		mViewHolder.datalist.add(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("item", R.string.bell_setting);

		mViewHolder.datalist.add(map1);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("item", R.string.about);
		// Shown as "V" followed by the app's version.
		map2.put("content", "V" + MyUtils.getVersion(mContext));

		mViewHolder.datalist.add(map2);

		SettingAdapter adapter = new SettingAdapter(mContext, mViewHolder.datalist);
		mViewHolder.mListView = (CornerListView) mLayout.findViewById(R.id.set_lv);
		
        mViewHolder.mExit = (Button) mLayout.findViewById(R.id.exit);
        mViewHolder.mExit.setOnClickListener(OnExit);
        
		mViewHolder.mListView.setAdapter(adapter);
		mViewHolder.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						switch (position) {
						case 0://勿扰模式
							Intent disturb_it = new Intent(mContext,NodisturbConfig.class);
							mContext.startActivity(disturb_it);
							break;
							
						case 1://门铃设置
							bellsetdlg = new BellSettingDlg(mContext,
									R.layout.bellset,R.style.MyDialogStyle);
							// setScreenSize must be called first, or both sizes are 0. The product
							// is taken before dividing: for 1080x1920 this gives 1080*8/10 = 864
							// by 1920*8/10 = 1536.
							bellsetdlg.showDlg(mScreenWidth * 8 / 10 ,mScreenHeight * 8 / 10);
							break;

						default:
							break;
						}

					}
				});

		mViewHolder.mTitle_tv = (TextView) mLayout.findViewById(R.id.title);
	}
	
	/**
	 * Works only after row 1 has been tapped, because bellsetdlg stays null until then; each tap
	 * replaces it with a new dialog.
	 */
	public void SetBellName(String bellname)
	{
		bellsetdlg.setBellName(bellname);
	}

	View.OnClickListener OnExit = new View.OnClickListener() 
	{
		public void onClick(View view) {
			// Notifications are cleared before System.exit, because they would otherwise remain in
			// the status bar after the process ends.
			mNotificationManager.cancelAll();
			System.exit(0);
		}
	};
		
	public void setScreenSize(int screenWidth,int screenHeight)
	{
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
	}
	
	private boolean onCheckSysUpdate()
	{
		boolean result = true;
		// The installed version is written into the same mAppUpdate object that SysUpdate
		// receives, before the call is made.
		mEphemeralData.mAppUpdate.APPVision = MyUtils.getVersion(mContext);
		OutputDebug.OutputDebugLogD(MYLOG,"APPVision:" + mEphemeralData.mAppUpdate.APPVision);
		// A negative return from SysUpdate counts as a failed check and makes the method return
		// false; a non-negative one returns true whatever SignUpdate holds.
		if(mNetSdk.SysUpdate(mEphemeralData.mAppUpdate, null,0) >= 0)
		{
			if(mEphemeralData.mAppUpdate.SignUpdate == 1)
			{
				// 有新版本，通知外部处理
				if(mHandler != null)
				{
					// Message 100 goes only to the caller's handler and is skipped if none was
					// given; the other outcomes always go through mHandler2.
					mHandler.sendEmptyMessage(100);
				}
			}else
			{
				mHandler2.sendEmptyMessage(0);
			}
		}else
		{
			mHandler2.sendEmptyMessage(1);
			result = false;
		}
		return result;
	}
	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that constructs
	 * SettingDlg, and its toasts run there.
	 */
	Handler mHandler2 = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0://已经是最新版本
				Toast.makeText(mContext, R.string.version_latest, Toast.LENGTH_SHORT).show();
				break;

			case 1://版本检测失败
				Toast.makeText(mContext, R.string.check_f, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
}
