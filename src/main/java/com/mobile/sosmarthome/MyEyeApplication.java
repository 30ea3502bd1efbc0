package com.mobile.sosmarthome;

import android.app.Application;
import android.view.WindowManager;

/**
 * Holds the layout parameters of the floating picture-in-picture window, so that they outlive the
 * service that shows it.
 */
public class MyEyeApplication extends Application {
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}
}
