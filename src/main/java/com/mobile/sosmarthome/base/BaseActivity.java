package com.mobile.sosmarthome.base;

import android.app.Activity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends Activity {

	/**
	 * Closes the screen the default way.
	 */
	public void defaultFinish() {
		finish();
	}
}
