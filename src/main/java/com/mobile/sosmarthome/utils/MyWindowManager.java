package com.mobile.sosmarthome.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.mobile.sosmarthome.view.FloatWindowBigView;

/**
 * Shows at most one floating alarm window (FloatWindowBigView) over other apps.
 */
public class MyWindowManager {

	private static FloatWindowBigView bigWindow;
	private static WindowManager mWindowManager;

	/**
	 * Does nothing while a window is already shown.
	 */
	public static void createBigWindow(Context context, String msg) {
		if (bigWindow == null) {
			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			bigWindow = new FloatWindowBigView(context, msg);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			// 2002 is TYPE_PHONE, format 1 is RGBA_8888. No FLAG_NOT_FOCUSABLE, so the
			// buttons take input.
			params.type = 2002;
			params.format = 1;
			params.gravity = Gravity.CENTER;
			// Read after the view is built, which sets them from its layout.
			params.width = FloatWindowBigView.viewWidth;
			params.height = FloatWindowBigView.viewHeight;
			mWindowManager.addView(bigWindow, params);
		}
	}

	public static void removeBigWindow(Context context) {
		if (bigWindow != null) {
			mWindowManager.removeView(bigWindow);
			bigWindow = null;
		}
	}

	public static boolean isWindowShowing() {
		return bigWindow != null;
	}
}
