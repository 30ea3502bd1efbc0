/*
 * Shows a settings list for one device with four rows: an alarm on/off switch, encoding settings,
 * Wi-Fi settings and a password change. onCreate binds PushService and reads the login id,
 * credentials and serial from the launching Intent into fields and an SDK_PhoneConfig. init then
 * builds two parallel row lists, hands them to DevSettingAdapter and handles clicks by row
 * position. The alarm row keeps alarmbret, the flag stored through DBHelper and the NetSdk alarm
 * channel in step. The encode and Wi-Fi rows open other activities with the same LoginId, and the
 * password row reads the device password into a dialog.
 */
package com.mobile.sosmarthome.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.adapter.DevSettingAdapter;
import com.mobile.sosmarthome.base.BaseActivity;
import com.mobile.sosmarthome.db.DBHelper;
import com.mobile.sosmarthome.devsetting.EncodeConfig;
import com.mobile.sosmarthome.devsetting.WifiConfig;
import com.mobile.sosmarthome.dialog.ModifyPwdDlg;
import com.mobile.sosmarthome.service.PushService;
import com.mobile.sosmarthome.utils.OutputDebug;
import com.mobile.sosmarthome.view.CornerListView;
import com.xm.NetSdk;
import com.xm.SDK_PhoneConfig;
import com.xm.SDK_SystemFunction;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class DevSettingActivity extends BaseActivity {

	/**
	 * Tag passed to OutputDebug when the result of the password read is logged.
	 */
	private String MYLOG = "SettingActivity";
	private DevSettingAdapter adapter;
    private boolean isSuc;
    private boolean bret;
    /**
     * Current alarm switch state: init sets it from DBHelper.getAlarmable, and each click on row 0
     * flips it, so it has to match the icon shown in that row.
     */
    private boolean alarmbret;
    /**
     * Screen density from DisplayMetrics, handed to ModifyPwdDlg.
     */
    private float mDensity;
    private String mPassWord;
    private String mUserName;
    private String mSnid;
    /**
     * Login handle from the launching Intent, 0 when the extra is missing; every NetSdk call here
     * and both child activities use it.
     */
    private Long mLoginId;
    private DBHelper mDBHelper;
    private ViewHolder mViewHolder;
    private Intent it;
    private NetSdk mNetSdk;
    /**
     * Built in initdata with the command, user name and password; asid is set from PushService
     * once binding completes.
     */
    private SDK_PhoneConfig phoneconfig;
    private byte [] mUUID;
    private byte[] mOldPwd = new byte[32]; 
    private ModifyPwdDlg mModifyPwdDlg;
    private PushService mPushService;
    private ServiceConnection mServiceConnection;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        setContentView(R.layout.dev_setting);
        
        DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDensity = dm.density;
        mNetSdk  = NetSdk.getInstance();
        // bindService returns at once and onServiceConnected arrives later on the main thread,
        // after onCreate has run initdata, so phoneconfig already exists when asid is assigned.
        mServiceConnection = new ServiceConnection() {
                public void onServiceDisconnected(ComponentName name) {
                }
                public void onServiceConnected(ComponentName name, IBinder service) {
                	mPushService = ((PushService.LocalBinder)service).getService();
                	
                	
                    mPushService.init(DevSettingActivity.this);
                    try {
						// getUUID can throw UnsupportedEncodingException; the exception is only
						// printed, and asid then keeps its earlier value.
						phoneconfig.asid = mPushService.getUUID();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                }
            };
        it = new Intent(this, PushService.class);
        bindService(it, mServiceConnection, Context.BIND_AUTO_CREATE);
        initdata();
        init();
   }

	private void initdata() {
		Intent intent = getIntent();
		mLoginId = intent.getLongExtra("LoginId",0);
		mPassWord = intent.getStringExtra("PassWord");
		mUserName = intent.getStringExtra("Name");
		mSnid = intent.getStringExtra("Snid");
		
		phoneconfig = new SDK_PhoneConfig();
		phoneconfig.acme = "";
		phoneconfig.command = "sync";
		phoneconfig.password = mPassWord;
		phoneconfig.username = mUserName;
	}

	private void init() {
		System.out.println("DevPwd:"+mPassWord.getBytes()+":"+mPassWord.getBytes());
		mViewHolder = new ViewHolder();
		mDBHelper = DBHelper.getInstance(this);
		mDBHelper.AddDevSetInfo(mSnid, "close", "open");
		// datalist and imagelist are parallel, so entry i of each forms row i; the add order below
		// (alarm, encode, Wi-Fi, password) sets the positions 0 to 3 handled in onItemClick.
		mViewHolder.datalist = new ArrayList <HashMap<String, Object>>();
		mViewHolder.imagelist = new ArrayList <HashMap<String, Object>>();
		HashMap<String, Object> item_map = new HashMap<String, Object>();
        HashMap<String, Object> image_map = new HashMap<String, Object>();
        //报警配置
        item_map.put("item", R.string.alarm_config);
        System.out.println("AlarmOpenOrNot:"+mDBHelper.getAlarmable(mSnid));
        // The stored flag picks both the first switch icon and alarmbret, so the first tap on row
        // 0 turns the alarm the other way.
        if(mDBHelper.getAlarmable(mSnid)){
        	image_map.put("image", R.drawable.autologin_on);
        	alarmbret = true;
        }else
        {
        	image_map.put("image", R.drawable.autologin_off);
        	alarmbret = false;
        }
        mViewHolder.datalist.add(item_map);
        mViewHolder.imagelist.add(image_map);
        // Each row gets fresh maps; if the same map were reused, every row would share the last
        // values put.
        item_map = new HashMap<String, Object>();
        image_map = new HashMap<String, Object>();
        //编码配置
        item_map.put("item", R.string.encode_config);
        image_map.put("image", R.drawable.dis_indicate_right);
        mViewHolder.datalist.add(item_map);
        mViewHolder.imagelist.add(image_map);
        item_map = new HashMap<String, Object>();
        image_map = new HashMap<String, Object>();
        //WiFi配置
        item_map.put("item", R.string.wifi_config);
        image_map.put("image", R.drawable.dis_indicate_right);
        mViewHolder.datalist.add(item_map);
        mViewHolder.imagelist.add(image_map);
        item_map = new HashMap<String, Object>();        
        image_map = new HashMap<String, Object>(); 
        //修改密码
        item_map.put("item", R.string.change_pwd);
        image_map.put("image", R.drawable.dis_indicate_right);
        mViewHolder.datalist.add(item_map);
        mViewHolder.imagelist.add(image_map);
        adapter = new DevSettingAdapter(this, mViewHolder.datalist, mViewHolder.imagelist);
        mViewHolder.mListView = (CornerListView)findViewById(R.id.set_lv);
        mViewHolder.mListView.setAdapter(adapter);
        mViewHolder.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
        		// position follows the add order in init; any other position goes to default and
        		// does nothing.
        		switch (position) {
				case 0:
					// The icon is found inside the tapped row view and changed there directly, so
					// imagelist still holds the icon chosen when init ran.
					mViewHolder.switchiv = (ImageView)view.findViewById(R.id.image);
					// Example: when alarmbret is true the alarm is on, so a tap shows the off
					// icon, closes the alarm channel, stores "close" and then flips alarmbret to
					// false.
					if(alarmbret){
						mViewHolder.switchiv.setImageResource(R.drawable.autologin_off);
						mNetSdk.CloseAlarmChan(mLoginId);
						mDBHelper.ModifyAlarmInfo("close", mSnid);
					}else
					{
						mViewHolder.switchiv.setImageResource(R.drawable.autologin_on);
						mNetSdk.SetupAlarmChan(mLoginId);
						mDBHelper.ModifyAlarmInfo("open", mSnid);
					}
					alarmbret = !alarmbret;
					break;
				case 1:
					Intent encode_it = new Intent(DevSettingActivity.this, EncodeConfig.class);
					encode_it.putExtra("LoginId", mLoginId);
					startActivity(encode_it);
					break;
				case 2:
					// The query blocks up to 5000 ms, so it runs on a worker thread and its
					// answer is shown on the UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							final SDK_SystemFunction systemfuncs = new SDK_SystemFunction();
							// systemfuncs and bresult are final so the UI runnable below can read
							// them once the query returns.
							final boolean bresult = mNetSdk.H264DVRGetDevConfig(mLoginId, 9, -1, systemfuncs, 5000);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A failed query or a device without wifienable gives the
									// not_wifi toast; || short-circuits, so wifienable is only
									// read after the call returned true.
									if(!bresult || !systemfuncs.wifienable){
										Toast.makeText(DevSettingActivity.this, R.string.not_wifi, Toast.LENGTH_LONG).show();
										return;
									}
									Intent wifi_it = new Intent(DevSettingActivity.this, WifiConfig.class);
									wifi_it.putExtra("LoginId", mLoginId);
									startActivity(wifi_it);
								}
							});
						}
					}).start();
					break;
				case 3:
					byte [] cpwd = new byte[32];
					// Reads the device password into the 32-byte buffer; bret2 is only logged, and
					// the dialog below opens with cpwd whether or not the read succeeded.
					boolean bret2 = mNetSdk.getDevPwd(mLoginId, 1, -1, cpwd, 1000);
					OutputDebug.OutputDebugLogD(MYLOG, "bret2:"+bret2);
					
					// Both buttons close this dialog; the positive one also shows the modify_s
					// toast, and neither uses the result string.
					ModifyPwdDlg dlg = new ModifyPwdDlg(DevSettingActivity.this, mLoginId, cpwd, null, mDensity);
					dlg.setNegativeButton(new ModifyPwdDlg.OnMyClickListener(){
						@Override
						public void onClick(View v, String result) {
							dlg.onDismiss();
						}
					});
					dlg.setPositiveButton(new ModifyPwdDlg.OnMyClickListener(){

						@Override
						public void onClick(View v, String result) {
							Toast.makeText(DevSettingActivity.this, getString(R.string.modify_s), Toast.LENGTH_LONG).show();
							dlg.onDismiss();
						}
					});
					dlg.onShow();
					break;
				default:
					break;
				}
        	}
        	});
	}

	@Override
	public void onDestroy() {
		// Unbinds once and nulls the connection, so a second pass skips unbindService.
		if(mServiceConnection != null) {
        	unbindService(mServiceConnection);
        	mServiceConnection = null;
        }
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Holds the two row lists and the list view for this screen; switchiv is set to the tapped
	 * row's icon on each alarm toggle.
	 */
	class ViewHolder{
		ArrayList <HashMap<String, Object>> datalist = null;
		ArrayList <HashMap<String, Object>> imagelist = null;
		CornerListView mListView;
		TextView mTitle_tv;
		ImageView switchiv;
	}
}
