/*
 * Builds a password change dialog in code and sends the change to the device through the NetSdk
 * singleton. OK checks that both new-password fields match, then calls setDevPwd with the login
 * id, the old password given at construction and the typed old and new passwords, and reports
 * failures in a red line above the fields. Callers set their listeners and then call onShow;
 * neither button dismisses the dialog, so the listeners or onDismiss must close it.
 */
package com.mobile.sosmarthome.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.sosmarthome.R;
import com.xm.NetSdk;

public class ModifyPwdDlg {
	private OnMyClickListener mOnPositiveLs;
	private OnMyClickListener mOnNegativeLs;
	private Context mContext;
	private ViewHolder mViewHolder;
	private AlertDialog mDlg;
	
	private long mLoginid;
	/**
	 * Cloned from the constructor argument, so later changes to the caller's array do not reach
	 * the request.
	 */
	private byte[] mOldPwd;
	private boolean isSuc;
	/**
	 * Screen density that scales the 40-unit field height and 10-unit margins into pixels.
	 */
	private float mDesity;
	
	private NetSdk mNetSdk;
	
	static class ViewHolder{
		EditText old_pwd_et;
		EditText new_pwd_et1;
		EditText new_pwd_et2;
		Button ok_btn;
		Button cancel_btn;
		LinearLayout layout;
		LinearLayout layout2;
		TextView alarm_tv;
	}
	public ModifyPwdDlg(Context context,long loginid,byte[] old_pwd,int[] res,float density) {
		mContext = context;
		mOldPwd = old_pwd.clone();
		mLoginid = loginid;
		mDesity = density;
		initLayout(res);
		initData();
	}
	private void initLayout(int[] res){
		mViewHolder = new ViewHolder();
		
		mViewHolder.layout = new LinearLayout(mContext);
		mViewHolder.layout.setOrientation(LinearLayout.VERTICAL);
		
		mViewHolder.alarm_tv = new TextView(mContext);
		mViewHolder.alarm_tv.setTextColor(Color.RED);
		// Hidden until the first error; once shown it stays visible with the latest message, even
		// after a later success.
		mViewHolder.alarm_tv.setVisibility(View.GONE);
		mViewHolder.alarm_tv.setGravity(Gravity.CENTER);
		
		mViewHolder.old_pwd_et = new EditText(mContext);
		// All three fields accept digits only.
		mViewHolder.old_pwd_et.setInputType(InputType.TYPE_CLASS_NUMBER);
		mViewHolder.old_pwd_et.setHint("旧密码");
		
		mViewHolder.new_pwd_et1 = new EditText(mContext);
		mViewHolder.new_pwd_et1.setInputType(InputType.TYPE_CLASS_NUMBER);
		mViewHolder.new_pwd_et1.setHint("新密码");
		
		mViewHolder.new_pwd_et2 = new EditText(mContext);
		mViewHolder.new_pwd_et2.setInputType(InputType.TYPE_CLASS_NUMBER);
		mViewHolder.new_pwd_et2.setHint("确认密码");
		
		mViewHolder.layout2 = new LinearLayout(mContext);
		mViewHolder.layout2.setOrientation(LinearLayout.HORIZONTAL);
		mViewHolder.layout2.setWeightSum(2);
		
		mViewHolder.ok_btn = new Button(mContext);
		mViewHolder.ok_btn.setText(android.R.string.ok);
		mViewHolder.ok_btn.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String old_pwd =  mViewHolder.old_pwd_et.getText().toString();
				String new_pwd_str1 = mViewHolder.new_pwd_et1.getText().toString();
				String new_pwd_str2 = mViewHolder.new_pwd_et2.getText().toString();
				if(old_pwd == null){
					old_pwd = "";
				}
				
				// Mismatched new passwords stop here without any network call.
				if(new_pwd_str1 == null || new_pwd_str2 == null || !new_pwd_str1.equals(new_pwd_str2)){
					mViewHolder.alarm_tv.setVisibility(View.VISIBLE);
					mViewHolder.alarm_tv.setText("新密码不一致");
				}else{
					System.out.println("ModifyPwdDlg:"+old_pwd.getBytes());
					// A -2 result is reported as a wrong old password, any other negative result as
					// a failed change. Only success calls the positive listener with the new
					// password.
					int ret = mNetSdk.setDevPwd(mLoginid, 8, -1, mOldPwd, old_pwd.getBytes(),
							new_pwd_str1.getBytes(), 1000);
					if(ret == -2){
						mViewHolder.alarm_tv.setVisibility(View.VISIBLE);
						mViewHolder.alarm_tv.setText("原始密码不对");
					}else if(ret < 0){
						mViewHolder.alarm_tv.setVisibility(View.VISIBLE);
						mViewHolder.alarm_tv.setText(R.string.modify_f);
					}else{
						if(mOnPositiveLs != null){
							mOnPositiveLs.onClick(v,new_pwd_str2);
						}
					}
				}
			}
		});
		
		mViewHolder.cancel_btn = new Button(mContext);
		mViewHolder.cancel_btn.setText(android.R.string.cancel);
		mViewHolder.cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnNegativeLs != null){
					mOnNegativeLs.onClick(v,null);
				}
			}
		});
		// With density 2.0 each field is 80 px tall, with 20 px left, right and top margins.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (int) (mDesity*40));
		lp.leftMargin = (int) (mDesity*10);
		lp.rightMargin = (int) (mDesity*10);
		lp.topMargin = (int) (mDesity*10);
		
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, (int) (mDesity*40));
		// Each button gets weight 1 of the row's weight sum of 2, so each takes half the width,
		// with cancel on the left.
		lp2.weight=1.0f;

		
		mViewHolder.layout.addView(mViewHolder.alarm_tv);
		mViewHolder.layout.addView(mViewHolder.old_pwd_et,lp);
		mViewHolder.layout.addView(mViewHolder.new_pwd_et1,lp);
		mViewHolder.layout.addView(mViewHolder.new_pwd_et2,lp);
		mViewHolder.layout2.addView(mViewHolder.cancel_btn,lp2);
		mViewHolder.layout2.addView(mViewHolder.ok_btn,lp2);
		mViewHolder.layout.addView(mViewHolder.layout2);
		
		// The dialog has no built-in buttons; the OK and Cancel in layout2 are its only actions.
		mDlg = new AlertDialog.Builder(mContext).create();
		mDlg.setTitle("修改密码");
		mDlg.setView(mViewHolder.layout);
	}
	private void initData(){
		// Runs after initLayout, but the OK handler reads mNetSdk only when clicked, so the field
		// is set by then.
		mNetSdk = NetSdk.getInstance();
	}
	public void onCreate(){
		
	}
	public void onShow(){
		mDlg.show();
	}
	public void onDismiss() {
		mDlg.dismiss();
	}
	public void setNegativeButton(OnMyClickListener onMyClickLs){
		mOnNegativeLs  = onMyClickLs;
	}
	public void setPositiveButton(OnMyClickListener onMyClickLs){
		mOnPositiveLs  = onMyClickLs;
	}

	/**
	 * pwd carries the new password after a successful OK and is null on cancel.
	 */
	public static interface OnMyClickListener{
		public void  onClick(View view,String pwd);
	}
}
