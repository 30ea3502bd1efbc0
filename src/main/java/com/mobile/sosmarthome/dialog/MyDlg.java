/*
 * Abstract base that wraps a Dialog. The constructor creates the dialog, reads the screen size,
 * inflates the layout resource as its content and then calls getDlg so subclasses can find their
 * views. Because getDlg runs inside this constructor, subclass fields are not yet set, and the
 * subclass field initializers run afterwards.
 */
package com.mobile.sosmarthome.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

@SuppressLint("NewApi")
public abstract class MyDlg extends Activity {
	private  LayoutInflater inFlater;
	private Dialog dialog;
	private int sheight,swidth;//获取屏幕信息
	
	public MyDlg(Context context, int layoutResID) {
		dialog = new Dialog(context);
		init(context,layoutResID);
	}
	
	public MyDlg(Context context, int layoutResID, int theme) {
		dialog = new Dialog(context,theme);
		// init replaces this content with a freshly inflated copy of the same layout.
		dialog.setContentView(layoutResID);
		init(context,layoutResID);
		
	}
	
	private void init(Context context, int layoutResID) {
		WindowManager window = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
        sheight = window.getDefaultDisplay().getHeight();
        swidth = window.getDefaultDisplay().getWidth();
		inFlater = LayoutInflater.from(context);
		View layout = inFlater.inflate(layoutResID, null);
		layout.setLayerType(View.LAYER_TYPE_NONE, null);
		dialog.setContentView(layout);
		getDlg(dialog);
	}

	public abstract void getDlg(Dialog dlg);//子类实现弹出框需要实现的任务

	public abstract void getWH(int swidth,int sHeight);//获得弹出框的宽高
	public boolean isShowing(){
		return dialog.isShowing();
	}
	public void showDlg(){
		if(dialog != null){
			dialog.show();
		}
	}
	public void showDlg(int width,int height){
		// getWH runs before the dialog is shown, and the window size is set only after show.
		this.getWH(width,height);
		if(dialog != null){
			dialog.show();
			dialog.getWindow().setLayout(width, height);//将dialog的宽高设置下
		}
	}
	public void hideDlg(){
		if(dialog != null){
			dialog.dismiss();
		}
	}
}
