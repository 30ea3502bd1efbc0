/*
 * Shows a small floating window holding MyWindowViews that the user can drag around the screen.
 * onCreate inflates the layout and adds it as a non-focusable phone-type window, 200 by 200 pixels
 * at the top-left, using the layout params object held by the application. A touch listener
 * records where the finger lands inside the window and moves the window on each move and release;
 * onDestroy removes it.
 */
package com.mobile.sosmarthome.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mobile.sosmarthome.MyEyeApplication;
import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.view.MyWindowViews;

public class PIPService extends Service {

	private View mLayout;
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	private MyWindowViews mWndViews;
	private float StartX;
	// 手指按下时的屏幕坐标X和Y值
	private float StartY;
	// 手指触屏悬浮窗移动实时的坐标的X和Y值
	private float x;
	private float y;

	// 触摸状态：0 按下，1 抬起，2 拖动
	private int state;
	// 手指触摸屏幕时候获取初始的位置X的值
	private float mTouchStartX;
	// 手指触摸屏幕时候获取初始的位置Y的值
	private float mTouchStartY;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLayout = LayoutInflater.from(this).inflate(R.layout.pipview, null);
		mWndViews = (MyWindowViews) mLayout.findViewById(R.id.mywndviews);
		createView();
	}

	private void createView() {
		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wmParams = ((MyEyeApplication) getApplication()).getMywmParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// The floating window never takes key input focus.
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = 200;
		wmParams.height = 200;
		wmParams.format = PixelFormat.RGBA_8888;
		wm.addView(mLayout, wmParams);
		mLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				x = event.getRawX();
				 y = event.getRawY() - 25; // 25是系统状态栏的高度
				 Log.i("currP", "currX" + x + "====currY" + y);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					state = 0;
						StartX = x;
						StartY = y;
						// getX and getY give the finger offset inside the window, kept so the
						// window moves without jumping under the finger.
						mTouchStartX = event.getX();
						mTouchStartY = event.getY();
						Log.i("startP", "startX" + mTouchStartX + "====startY"
								+ mTouchStartY);
					break;

				case MotionEvent.ACTION_MOVE:
					state = 2;
					updateViewPosition();
					break;

				case MotionEvent.ACTION_UP:
					state = 1;
					updateViewPosition();
					mTouchStartY = mTouchStartX = 0;
					break;
				}

				// Returning true claims the whole gesture, so MOVE and UP events keep arriving
				// after DOWN.
				return true;
			}
		});
	}

	private void updateViewPosition() {
		// 更新浮动窗口位置参数
		wmParams.x = (int) (x - mTouchStartX);
		wmParams.y = (int) (y - mTouchStartY);
		wm.updateViewLayout(mLayout, wmParams); // 刷新显示
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
		
	}

	@Override
	public void onDestroy() {
		wm.removeView(mLayout);
		super.onDestroy();
	}

}
