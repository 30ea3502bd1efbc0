/*
 * Shows the picture_list layout without a title bar and, at creation, a transparent progress
 * spinner dialog that touches outside it cannot close. The spinner stays until the activity is
 * destroyed. Where the platform allows, its window is raised to the system alert type so it can
 * appear above other apps.
 */
package com.mobile.sosmarthome.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.adapter.MediaAdapter;
import com.mobile.sosmarthome.base.BaseActivity;

@SuppressLint("HandlerLeak")
public class PopupActivity extends BaseActivity{
    private MediaAdapter mPictureAdapter;
    private ListView mPicturelv;
    private Dialog mWaitDlg;
    
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, because Android rejects
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.picture_list);
         ListView userl=new ListView(this);
         if (mWaitDlg == null) {
             mWaitDlg = new Dialog(this);
             // The transparent background leaves only the spinner visible.
             mWaitDlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
             mWaitDlg.setContentView(new ProgressBar(this));
             mWaitDlg.setCanceledOnTouchOutside(false);
           }
         // 系统提示窗口类型. Only an app that may draw over other apps gets it; otherwise the
         // spinner stays a window of this activity.
         if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this))
             mWaitDlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
         mWaitDlg.show();
    }

    @Override
    protected void onDestroy() {
        // The spinner's window goes with the activity.
        mWaitDlg.dismiss();
        super.onDestroy();
    }

}
