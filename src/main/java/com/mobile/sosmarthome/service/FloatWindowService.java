/*
 * Shows an alarm message in a floating window over the home screen while the keyguard is held
 * disabled. onStartCommand stores the message and, only when a home app is in front, starts a 500
 * ms polling Timer and disables the keyguard once. Each RefreshTask tick checks the front app on
 * the timer thread and posts window and keyguard changes to the main-thread handler: show the
 * window at home, or remove it, drop the message and reenable the keyguard once the user leaves
 * home. onDestroy stops polling and reenables any lock still held.
 */
package com.mobile.sosmarthome.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.mobile.sosmarthome.utils.MyWindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {

	private String TAG = "screenlock";
	/**
	 * Static, so every instance of the service shares one monitor for kl.
	 */
	private static Object Lock = new Object();
	/**
	 * Created with the service on the main thread, so runnables posted from RefreshTask run there
	 * rather than on the Timer thread.
	 */
	private Handler handler = new Handler();

	private Timer timer;
	private String alarmmsg;
	private KeyguardManager.KeyguardLock kl;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start without a "msg" extra keeps the last message, so a repeated start still shows
		// the earlier alarm.
		if (intent != null && intent.getStringExtra("msg") != null) {
			alarmmsg = intent.getStringExtra("msg");
		}
		System.out.println("alarm:" + alarmmsg);
		if (isHome()) {
			// One Timer per service; repeated starts reuse it until onDestroy cancels it.
			if (timer == null) {
				timer = new Timer();
				timer.scheduleAtFixedRate(new RefreshTask(), 0, 500);
			}
			// Lock guards kl, which the main-thread posts from RefreshTask also clear. A lock that
			// is still held is kept, so that the one disabled keyguard is the one reenabled later.
			synchronized (Lock) {
				if (kl == null) {
					KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
					kl = km.newKeyguardLock(super.getClass().toString());
					kl.disableKeyguard();
				}

			}
		}

		// The system does not recreate the service after killing it unless start requests are
		// pending.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		synchronized (Lock) {
			if (kl != null) {
				Log.d(TAG, "kl != null: reenabling keyguard");
				kl.reenableKeyguard();
				kl = null;
			}

		}
	}

	private boolean isHome() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		// getRunningTasks(1) gives only the top task; the result is true when its top activity's
		// package is among those answering the HOME intent.
		return getHomes().contains(rti.get(0).topActivity.getPackageName());
	}

	private List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Collects the package of every activity that resolves ACTION_MAIN with CATEGORY_HOME,
		// that is, the installed launchers.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	class RefreshTask extends TimerTask {
		@Override
		public void run() {
			// Creating the window needs a message and a disabled keyguard, so once the message is
			// cleared on leaving home nothing new is shown until another start supplies one.
			if (isHome() && !MyWindowManager.isWindowShowing() && alarmmsg != null && kl != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						MyWindowManager.createBigWindow(getApplicationContext(), alarmmsg);
					}
				});

			} else if (!isHome() && MyWindowManager.isWindowShowing()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						MyWindowManager.removeBigWindow(getApplicationContext());
						synchronized (Lock) {
							if (kl != null) {
								Log.d(TAG, "handleStart mKeyguardLock != null: reenabling keyguard");
								kl.reenableKeyguard();
								kl = null;
							}

						}
					}
				});

			} else if (!isHome() && !MyWindowManager.isWindowShowing()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						alarmmsg = null;
						synchronized (Lock) {
							if (kl != null) {
								Log.d(TAG, "handleStart mKeyguardLock != null: reenabling keyguard");
								kl.reenableKeyguard();
								kl = null;
							}

						}

					}
				});

			}

		}

	}

}
