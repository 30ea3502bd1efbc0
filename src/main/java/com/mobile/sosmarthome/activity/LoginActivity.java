/*
 * Runs the sign-in screen. It restores the saved user name, server address and port from the
 * "userInfo" preferences, and restores the password only when auto-login is on. It initialises the
 * network SDK on a worker thread. On login it fetches the account's devices from the server,
 * stores them in the shared EphemeralData and opens MyEyeMainActivity. All steps pass through
 * mHandler on the UI thread, so onCreate must build the handler, then the views, then the data,
 * because initData reads the views and queues messages. The try button opens the main screen
 * without an account, and two back presses within three seconds close the screen.
 */
package com.mobile.sosmarthome.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.base.BaseActivity;
import com.mobile.sosmarthome.config.Config;
import com.mobile.sosmarthome.db.DBHelper;
import com.mobile.sosmarthome.jni.EphemeralData;
import com.mobile.sosmarthome.utils.MyToast;
import com.mobile.sosmarthome.utils.OutputDebug;
import com.xm.DevInfo;
import com.xm.NetSdk;
import com.xm.UserInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录界面
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {
    /**
     * Back presses inside the current 3-second window. It goes up on each back press and is set
     * back to 0 by the timer task, which runs on the Timer's own thread.
     */
    private int keyBackCount = 0;
    private Handler mHandler = null;
    /**
     * Instance from NetSdk.getInstance(), set in onCreate before initData queues the first message
     * that leads a worker to use it.
     */
    private NetSdk mNetSdk = null;
    private UserInfo mUserInfo;
    /**
     * Receives each device fetched at login. It is set in initData.
     */
    private EphemeralData mEphemeralData;
    private ViewHolder mViewHolder;
    /**
     * Built in initData. It is shown for auto-login and on each login tap, and dismissed on empty
     * fields, on LOGIN_FAILED and in onDestroy.
     */
    private AlertDialog mWaitDlg;
    private NotificationManager mNotificationManager;
    private DBHelper mDBHelper;

    /**
     * Whether the server address and port fields are shown. The senior button toggles it.
     */
    private boolean mbSenior = false;
    /**
     * True only after GetInfoInit returned a positive value. It is written by whichever worker ran
     * InitGetInfo last and read by the login worker.
     */
    private boolean mbinit = false;
    private boolean mbRememberPasswords = false; // 记住密码的标记
    /**
     * Preferences with the keys remember_pwds, UserName, PassWord, ServerIp and ServerPort,
     * written by the login tap and the auto-login checkbox.
     */
    private SharedPreferences spFerences;

    /**
     * The login form container. It is made visible when auto-login is off and again whenever an
     * attempt ends without success.
     */
    private RelativeLayout mLoginRl;
    private static final String MYLOG = "LoginActivity";

    /**
     * Finishes the screen through defaultFinish when the animation it listens to ends. The repeat
     * and start callbacks do nothing.
     */
    private class tvOffAnimListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            defaultFinish();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_page);
        mViewHolder = new ViewHolder();
        // Created on the main thread, so every case below runs on the UI thread. The blocking SDK
        // calls are pushed to new threads. Message codes: 0 starts SDK init (arg1 1 means log in
        // automatically afterwards), 2 logs in, LOGIN_FAILED reports a failure code held in arg1.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what) {
                    case 0:
                        // arg1 is copied into a final local because the worker needs a final
                        // value, and the Message is recycled once handleMessage returns.
                        final int nType = msg.arg1;
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                InitGetInfo(nType);
                            }
                        }).start();
                        break;

                    case 2:
                        // The fields are read here on the UI thread, and the worker below captures
                        // only the resulting strings.
                        final String username = mViewHolder.userName.getText().toString();
                        final String password = mViewHolder.passWord.getText().toString();
                        // An empty field ends the attempt. The wait dialog opened by login_btn or
                        // by auto-login has to be dismissed here, or it stays on screen, and the
                        // form that auto-login hid is shown again.
                        if (username.equals("")) {
                            Toast.makeText(LoginActivity.this, R.string.noempty_username, Toast.LENGTH_SHORT)
                                    .show();
                            mLoginRl.setVisibility(View.VISIBLE);
                            if (mWaitDlg.isShowing()) {
                                mWaitDlg.dismiss();
                            }
                            return;
                        }
                        if (password.equals("")) {
                            Toast.makeText(LoginActivity.this, R.string.password_error2, Toast.LENGTH_SHORT)
                                    .show();

                            mLoginRl.setVisibility(View.VISIBLE);
                            if (mWaitDlg.isShowing()) {
                                mWaitDlg.dismiss();
                            }
                            return;
                        }
                        new Thread(new Runnable() {
                            
                            @Override
                            public void run() {
                                // When no successful init is recorded, for example after
                                // GetInfoInit returned 0 or less, the init runs again inline on
                                // this worker before the device query. Its result is not checked.
                                if (!mbinit) {
                                    InitGetInfo(0);
                                }
                                // The SDK fills 100 preallocated DevInfo objects, with nCount
                                // passed as the capacity, and nCount is then replaced by the
                                // returned value. If the server lists 3 devices, nCount becomes 3
                                // and only infos[0] to infos[2] are stored.
                                int nCount = 100;
                                DevInfo[] infos = new DevInfo[nCount];
                                for (int i = 0; i < nCount; i++) {
                                    infos[i] = new DevInfo();
                                }
                                nCount = (int)mNetSdk.GetDeviceByUserName(infos, nCount, username, password);
                                // Zero counts as success: the loop stores nothing and the main
                                // screen still opens.
                                if (nCount >= 0) {
                                    for (int j = 0; j < nCount; j++) {
                                        // Server-listed devices are stored as remote entries that
                                        // are not yet logged in, and their Ip field holds the
                                        // serial number.
                                        infos[j].devStatus = Config.DevStatus.DevNotLogin;
                                        infos[j].Socketstyle = Config.SocketStyle.SOCKETNR;
                                        infos[j].Ip = infos[j].SerialNumber;
                                        infos[j].bLocalDev = false;
                                        if (mEphemeralData == null) {
                                            OutputDebug.OutputDebugLogD(MYLOG, "mEphemeralData null");
                                        }
                                        if (mEphemeralData.mDevInfoList == null) {
                                            OutputDebug.OutputDebugLogD(MYLOG, "mDevInfoList null");
                                        }
                                        // Only this guard decides whether inputDevData runs. The
                                        // two checks above only log.
                                        if (mEphemeralData != null && mEphemeralData.mDevInfoList != null) {
                                            mEphemeralData.inputDevData(infos[j]); 
                                        }
                                    }
                                    Intent it = new Intent();
                                    // logintype 1 marks a login with an account. The try button
                                    // passes 0.
                                    it.putExtra("logintype", 1);
                                    it.setClass(LoginActivity.this, MyEyeMainActivity.class);
                                    startActivity(it);
                                    finish();
                                    return;
                                }
                                // Reached only when the count is negative. The code goes to LOGIN_FAILED
                                // as arg1.
                                Message msg = Message.obtain();
                                msg.what = Config.LOGINVALUE.LOGIN_FAILED;
                                msg.arg1 = nCount;
                                OutputDebug.OutputDebugLogD(MYLOG, "LoginRet:" + nCount);
                                mHandler.sendMessage(msg);
                            }
                        }).start();
                        break;

                    // The failure code from arg1 picks the toast: -22 shows modify_e, -21 shows
                    // user_not_exist, and any other value shows login_failed. ModifypwdActivity
                    // uses the same mapping. For example, a count of -21 shows user_not_exist,
                    // then the form is shown and the wait dialog closed.
                    case Config.LOGINVALUE.LOGIN_FAILED:
                        switch(msg.arg1) {
                            case -22:
                                Toast.makeText(getApplicationContext(), R.string.modify_e, Toast.LENGTH_SHORT).show();
                                break;
                            case -21:
                                Toast.makeText(getApplicationContext(), R.string.user_not_exist, Toast.LENGTH_SHORT)
                                        .show();
                                break;
                            default:
                                Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT)
                                        .show();
                                break;
                        }
                        mLoginRl.setVisibility(View.VISIBLE);
                        if (mWaitDlg.isShowing()) {
                            mWaitDlg.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        mNetSdk = NetSdk.getInstance();
        initLayout();
        initData();
    }

    /**
     * Restores the saved fields and the shared UserInfo, builds the wait dialog, and queues
     * message 0. With auto-login the message carries arg1 1: the spinner shows at once,
     * InitGetInfo(1) runs on a worker, and 1000 ms later message 2 logs in with the restored
     * fields. Without auto-login it carries arg1 0: init only, and the form is shown. It relies on
     * initLayout having found the views.
     */
    public void initData() {
        mUserInfo = UserInfo.getInstance();
        mEphemeralData = EphemeralData.getInstance(this);
        spFerences = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        mbRememberPasswords = spFerences.getBoolean("remember_pwds", false);
        String str;
        // The user name comes back whether or not auto-login is on.
        str = spFerences.getString("UserName", null);
        if (str != null) {
            mViewHolder.userName.setText(str);
            mUserInfo.UserName = str;
        }

        // The password is restored only when the auto-login flag is set, although every login tap
        // saves it.
        str = spFerences.getString("PassWord", null);
        if ((str != null) && mbRememberPasswords) {
            mViewHolder.passWord.setText(str);
            mUserInfo.PassWord = str;
        }

        str = spFerences.getString("ServerIp", null);
        if (str != null) {
            mViewHolder.serverIp.setText(str);
        }
        str = spFerences.getString("ServerPort", null);
        if (str != null) {
            mViewHolder.serverPort.setText(str);
        }

        // If this changes the box state, the listener set in initLayout fires and writes back the
        // same remember_pwds value it was just loaded from.
        mViewHolder.autoCb.setChecked(mbRememberPasswords);

        // On creation the field is still null, so this is where the dialog normally comes from. It
        // cannot be dismissed by touching outside it.
        if (mWaitDlg == null) {
            mWaitDlg = new AlertDialog.Builder(this).create();
            mWaitDlg.setMessage(getString(R.string.logining));
            mWaitDlg.setView(new ProgressBar(this));
            mWaitDlg.setCanceledOnTouchOutside(false);
        }

        if (mbRememberPasswords) {
            if (!mWaitDlg.isShowing()) {
                mWaitDlg.show();
            }
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = 1;
            mHandler.sendMessage(msg);
        } else {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = 0;
            mHandler.sendMessage(msg);
            mLoginRl.setVisibility(View.VISIBLE);
        }

        // This runs before any queued message is handled, because those messages are delivered on
        // the same main looper only after onCreate returns.
        mDBHelper = DBHelper.getInstance(this);
        mDBHelper.CreateDatabase();
    }

    /**
     * Finds the views and wires the listeners. It must run before initData, which writes to these
     * views and to mLoginRl.
     */
    public void initLayout() {
        mLoginRl = (RelativeLayout)findViewById(R.id.login_rl);
        mViewHolder.seniorBtn = (Button)findViewById(R.id.senior);
        mViewHolder.seniorBtn.setOnClickListener(MyOnClickListener);

        mViewHolder.userName = (EditText)findViewById(R.id.username);
        mViewHolder.passWord = (EditText)findViewById(R.id.passwd);
        mViewHolder.serverIp = (EditText)findViewById(R.id.serverip);
        mViewHolder.serverPort = (EditText)findViewById(R.id.serverport);

        mViewHolder.loginBtn = (Button)findViewById(R.id.login_btn);
        mViewHolder.loginBtn.setOnClickListener(MyOnClickListener);
        mViewHolder.registerBtn = (Button)findViewById(R.id.regitsterbtn);
        mViewHolder.registerBtn.setOnClickListener(MyOnClickListener);
        mViewHolder.modifypwdBtn = (Button)findViewById(R.id.modifypwdbtn);
        mViewHolder.modifypwdBtn.setOnClickListener(MyOnClickListener);
        mViewHolder.tryBtn = (Button)findViewById(R.id.try_btn);
        mViewHolder.tryBtn.setOnClickListener(MyOnClickListener);
        mViewHolder.autoCb = (CheckBox)findViewById(R.id.auto_login);
        // A change to the box is saved at once, with no login tap needed.
        mViewHolder.autoCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mbRememberPasswords = isChecked;
                SharedPreferences.Editor editor = spFerences.edit();
                editor.putBoolean("remember_pwds", mbRememberPasswords);
                editor.commit();
            }
        });
    }

    /**
     * Blocks on a DNS lookup and on GetInfoInit, so it is only ever called from worker threads.
     * The server address and port saved from the senior fields are used when set; otherwise the
     * fixed host and port, with the fallback address when the name does not resolve.
     */
    private void InitGetInfo(int type) {
        // The values come from the ones saved by the last login tap, and an empty string means the
        // default is used. An empty port gives Config.SERVER_PORT. Any other port text must be
        // digits, or Integer.parseInt throws NumberFormatException.
        String serverip = spFerences.getString("ServerIp", "");
        String port = spFerences.getString("ServerPort", "");
        int serverport = port.equals("") ? Config.SERVER_PORT : Integer.parseInt(port);
        if (serverip.equals("")) {
            try {
                InetAddress inetHost = InetAddress.getByName("server.example");
                serverip = inetHost.getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                // 域名解析失败时使用固定地址
                serverip = "203.0.113.10";
            }
        }

        // A positive return counts as success, and zero or negative leaves mbinit false.
        if (mNetSdk.GetInfoInit(serverip, serverport, 5) > 0) {
            mbinit = true;
            OutputDebug.OutputDebugLogD(MYLOG, "初始化成功");
        } else {
            mbinit = false;
        }
        if (type == 1) {
            // type 1 means auto-login. Message 2 is queued 1000 ms after the init, whatever it
            // returned: message 2 retries a failed init, and a failure ends in LOGIN_FAILED.
            mHandler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    /**
     * Handles the screen's buttons. Senior toggles the server fields. Login shows the dialog,
     * queues message 2 and saves the form. Register and modify open with request codes 0 and 1.
     * Try opens the main screen with logintype 0 and finishes.
     */
    private View.OnClickListener MyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.senior:
                    if (!mbSenior) {
                        mViewHolder.serverIp.setVisibility(View.VISIBLE);
                        mViewHolder.serverPort.setVisibility(View.VISIBLE);
                        mbSenior = true;
                    } else {
                        mViewHolder.serverIp.setVisibility(View.GONE);
                        mViewHolder.serverPort.setVisibility(View.GONE);
                        mbSenior = false;
                    }
                    break;
                case R.id.login_btn:
                    if (mWaitDlg == null) {
                        mWaitDlg = new AlertDialog.Builder(LoginActivity.this).create();
                        mWaitDlg.setTitle(R.string.prompt);
                        mWaitDlg.setMessage(getString(R.string.logining));
                        mWaitDlg.setView(new ProgressBar(LoginActivity.this));
                    }
                    if (!mWaitDlg.isShowing()) {
                        mWaitDlg.show();
                    }
                    
                    // Although queued first, message 2 is handled only after onClick returns. The
                    // commit below has therefore finished before the login worker's InitGetInfo
                    // reads ServerIp and ServerPort.
                    Message msg = Message.obtain();
                    msg.what = 2;
                    mHandler.sendMessage(msg);

                    // Every login tap stores the auto-login box and the typed values before the
                    // result is known. Empty fields are stored too.
                    SharedPreferences.Editor editor = spFerences.edit();
                    editor.putBoolean("remember_pwds", mbRememberPasswords);
                    editor.putString("UserName", mViewHolder.userName.getText().toString());
                    editor.putString("PassWord", mViewHolder.passWord.getText().toString());
                    editor.putString("ServerIp", mViewHolder.serverIp.getText().toString());
                    editor.putString("ServerPort", mViewHolder.serverPort.getText().toString());
                    editor.commit();

                    // The shared UserInfo also gets the typed credentials before the server has
                    // answered.
                    mUserInfo.UserName = mViewHolder.userName.getText().toString();
                    mUserInfo.PassWord = mViewHolder.passWord.getText().toString();
                    break;

                case R.id.regitsterbtn:
                    Intent regitsterit = new Intent();
                    regitsterit.setClass(LoginActivity.this, RegitsterActivity.class);
                    // onActivityResult looks only at resultCode, so either request code returning
                    // RESULT_OK with a "username" extra fills the user field.
                    startActivityForResult(regitsterit, 0);
                    break;

                case R.id.modifypwdbtn:
                    Intent modifypwdit = new Intent();
                    modifypwdit.setClass(LoginActivity.this, ModifypwdActivity.class);
                    startActivityForResult(modifypwdit, 1);
                    break;

                case R.id.try_btn:
                    Intent tryit = new Intent();
                    tryit.putExtra("logintype", 0);
                    tryit.setClass(LoginActivity.this, MyEyeMainActivity.class);
                    startActivity(tryit);
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * View references found once in initLayout and used by the handler, the listeners and
     * initData.
     */
    class ViewHolder {
        Button loginBtn;
        Button registerBtn;
        Button modifypwdBtn;
        Button tryBtn;
        Button seniorBtn;
        CheckBox autoCb;
        EditText userName, passWord, serverIp, serverPort;
    }

    /**
     * The back key is always consumed. The first press shows a hint and starts a new Timer that
     * resets the count after 3000 ms, and a second press before then finishes the screen. For
     * example, presses at 0 s and 2 s close the screen. A press at 4 s instead counts as a first
     * press again, because the count was reset at 3 s.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 3 秒内连按两次返回键退出
            switch(keyBackCount++) {
                case 0:
                    MyToast.makeTextShort(this, R.string.keyback_msg, true);
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            keyBackCount = 0;
                            timer.cancel();
                        }
                    }, 3000);
                    break;
                case 1:
                    finish();
                    break;
                // A third or later press inside the window does nothing.
                default:
                    break;
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(resultCode) {
            // ModifypwdActivity puts "username" in the result only on success. Its cancel paths
            // return RESULT_CANCELED, so data is not read then.
            case RESULT_OK:
                String username = data.getStringExtra("username");
                mViewHolder.userName.setText(username);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The dialog's window is dismissed so it does not outlive the activity it belongs to.
        if (mWaitDlg.isShowing()) {
            mWaitDlg.dismiss();
        }
        System.gc();
        super.onDestroy();
    }
}
