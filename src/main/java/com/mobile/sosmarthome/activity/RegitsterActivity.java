/*
 * Collects a user name, a password and its confirmation, checks them on the device, then registers
 * the account through the NetSdk singleton on a worker thread while a progress dialog covers the
 * screen. The worker reports back to mHandler, which closes the dialog and shows the outcome
 * toast; on success the worker also sets the result and finishes the screen.
 */
package com.mobile.sosmarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.base.BaseActivity;
import com.xm.NetSdk;

/**
 * Account registration. On success it returns RESULT_OK to LoginActivity with a "username" extra;
 * back and cancel return RESULT_CANCELED.
 */
public class RegitsterActivity extends BaseActivity implements View.OnClickListener {

	private EditText mUserNameEt, mPassWordEt, mEnsurePassWordEt;
	private NetSdk mNetSdk;
	/**
	 * Wait dialog holding only a spinner; it is shown before the worker starts and dismissed by
	 * every handler message.
	 */
	private AlertDialog mWaitDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		mNetSdk = NetSdk.getInstance();
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		mUserNameEt = (EditText) findViewById(R.id.username);
		mPassWordEt = (EditText) findViewById(R.id.passwd);
		mEnsurePassWordEt = (EditText) findViewById(R.id.surepwd);
		mWaitDlg = new AlertDialog.Builder(this).create();
		mWaitDlg.setView(new ProgressBar(this));
		mWaitDlg.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			final String username = mUserNameEt.getText().toString();
			final String password = mPassWordEt.getText().toString();
			// The checks run in order and stop at the first failure, so only one toast shows; the
			// confirmation is compared only after both fields are non-empty.
			if (username.equals("")) {
				Toast.makeText(getApplicationContext(), R.string.noempty_username, Toast.LENGTH_SHORT).show();
				return;
			}
			if (password.equals("")) {
				Toast.makeText(getApplicationContext(), R.string.password_error2, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!mEnsurePassWordEt.getText().toString().equals(password)) {
				Toast.makeText(getApplicationContext(), R.string.password_error1, Toast.LENGTH_SHORT).show();
				return;
			}
			mWaitDlg.show();
			// The cloud call blocks, so it runs off the UI thread; message 0 or 1 reports it.
			new Thread(new Runnable() {
				public void run() {
					int ret = mNetSdk.RegisterUser(username, password);
					// Only a return of 1 counts as success; any other value goes back in arg1 so
					// the handler can single out -20.
					if (ret == 1) {
						mHandler.sendEmptyMessage(0);
						Intent okit = new Intent(RegitsterActivity.this, LoginActivity.class);
						okit.putExtra("username", username);
						// The name goes back in the result intent as "username"; the result is set
						// before finish so the caller receives it.
						setResult(Activity.RESULT_OK, okit);
						finish();
					} else {
						mHandler.obtainMessage(1, ret, 0).sendToTarget();
					}
				}
			}).start();
			break;
		case R.id.back_btn:
		case R.id.cancel_btn:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 0 registered; 1 failed with the code in arg1, -20 meaning the name is taken.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before any branch, so the dialog closes whatever the outcome.
			mWaitDlg.dismiss();
			if (msg.what == 0) {
				Toast.makeText(getApplicationContext(), R.string.register_s, Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == -20) {
				Toast.makeText(getApplicationContext(), R.string.user_exist, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.register_f, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
