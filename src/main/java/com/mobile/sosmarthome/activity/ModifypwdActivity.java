/*
 * Changes an account password. It validates the old, new and confirmation fields, then calls
 * PswChange on a worker thread while an uncancellable spinner dialog shows. A return of 1 is
 * success: the handler dismisses the dialog with a success toast, and the screen returns RESULT_OK
 * with the user name, which LoginActivity puts in its user field. Any other code reaches the
 * handler as message 1, whose arg1 picks the error toast. The cancel and back buttons return
 * RESULT_CANCELED. The server host is resolved on a background thread when the screen starts.
 */
package com.mobile.sosmarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.base.BaseActivity;
import com.xm.NetSdk;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ModifypwdActivity extends BaseActivity implements View.OnClickListener{
    
    private Button mBackBtn, mOkBtn,mCancelBtn;
    private EditText mUserNameEt,mNewPassWordEt,mOldPassWordEt,mEnsurePassWordEt;
    /**
     * Written by the resolver thread started in init. It falls back to a fixed address when the
     * name does not resolve.
     */
    private String mServerip;
    private NetSdk mNetSdk;
    private AlertDialog mWaitDlg;
    private ProgressBar mWaitPb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modifypwd);
        init();
    }
    
    /**
     * Wires the buttons and fields, starts the host lookup, and builds the wait dialog that ok_btn
     * shows.
     */
    private void init(){
        mNetSdk=NetSdk.getInstance();
        mBackBtn=(Button) findViewById(R.id.back_btn);
        mOkBtn=(Button) findViewById(R.id.ok_btn);
        mCancelBtn=(Button) findViewById(R.id.cancel_btn);
        mWaitPb=(ProgressBar) findViewById(R.id.wait);
        mBackBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        
        mUserNameEt=(EditText) findViewById(R.id.username);
        mOldPassWordEt=(EditText) findViewById(R.id.oldpasswd);
        mNewPassWordEt=(EditText) findViewById(R.id.newpasswd);
        mEnsurePassWordEt=(EditText) findViewById(R.id.surepwd);
        // InetAddress.getByName can block on DNS, so the lookup runs off the main thread.
        new Thread(new Runnable() {
            
            @Override
            public void run() {

                try {
                    InetAddress inetHost = InetAddress.getByName("server.example");
                    mServerip = inetHost.getHostAddress();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    mServerip = "203.0.113.10";
                }
            }
        }).start();
        if (mWaitDlg == null) {
            mWaitDlg = new AlertDialog.Builder(this).create();
              mWaitDlg.setView(new ProgressBar(this));
            // Touching outside the dialog does not dismiss it, so the spinner stays until the
            // handler dismisses it.
            mWaitDlg.setCanceledOnTouchOutside(false);
          }
    }
    
    /**
     * Returns 0 when there is no SDK instance, and otherwise PswChange's result cast to int. A 0
     * is not 1, so it takes the failure path and shows modify_f.
     */
    private int onModifypwd(String username,String oldpassword,String newpassword) {
        int lret = 0;
        if (mNetSdk != null) {
            lret = (int) mNetSdk.PswChange(username, oldpassword, newpassword);
        }
        return lret;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                Intent cancelit=new Intent(ModifypwdActivity.this, LoginActivity.class);
                setResult(Activity.RESULT_CANCELED, cancelit);
                finish();
                break;
            case R.id.back_btn:
                Intent backit=new Intent(ModifypwdActivity.this, LoginActivity.class);
                setResult(Activity.RESULT_CANCELED, backit);
                finish();
                break;
            case R.id.ok_btn:
                // Both passwords must be non-empty and the confirmation must match the new one.
                // The user name is not checked here.
                if(mNewPassWordEt.getText().toString().equals("")||mOldPassWordEt.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), R.string.password_error2, Toast.LENGTH_SHORT).show();  
                    return;
                }
                
                if(!mEnsurePassWordEt.getText().toString().equals(mNewPassWordEt.getText().toString())){
                    Toast.makeText(getApplicationContext(), R.string.password_error1, Toast.LENGTH_SHORT).show();
                    return;
                }
                mWaitDlg.show();
                new Thread(new Runnable(){  
                public void run(){  
                    String username=mUserNameEt.getText().toString();
                    String oldpassword=mOldPassWordEt.getText().toString();
                    String newpassword=mNewPassWordEt.getText().toString();
                    int ret=onModifypwd(username,oldpassword,newpassword);
                    // Only 1 is success. The handler is told first so it can dismiss the dialog
                    // and show the toast, then the result carries "username" back to
                    // LoginActivity.
                    if(ret==1){
                        mHandler.sendEmptyMessage(0);
                        Intent okit=new Intent(ModifypwdActivity.this, LoginActivity.class);
                        okit.putExtra("username", username);
                        setResult(Activity.RESULT_OK, okit);
                        finish();
                    }else{
                        Message msg = Message.obtain();
                        msg.what = 1;
                        // The raw failure code goes in arg1 for the handler's toast choice.
                        msg.arg1 = ret;
                        mHandler.sendMessage(msg);
                    }
                    }  
                }).start();
                break;

            default:
                break;
        }
    }
    
    /**
     * Built while the activity is constructed on the main thread, so its messages run on the UI
     * thread, where dialogs and toasts are allowed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
            case 0:
            	mWaitDlg.dismiss();
                Toast.makeText(getApplicationContext(), R.string.modify_s, Toast.LENGTH_SHORT).show();
                break            ;
            case 1:
                // -22 shows modify_e, -21 shows user_not_exist, and any other code, including 0,
                // shows modify_f. The dialog is then dismissed so the form can be edited again.
                switch(msg.arg1) {
                case -22:
                    Toast.makeText(getApplicationContext(), R.string.modify_e,
                            Toast.LENGTH_SHORT).show();
                    break;
                case -21:
                    Toast.makeText(getApplicationContext(), R.string.user_not_exist,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(getApplicationContext(), R.string.modify_f,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                mWaitDlg.dismiss();
                break;
            default : break;
            }
        }
    };

}
