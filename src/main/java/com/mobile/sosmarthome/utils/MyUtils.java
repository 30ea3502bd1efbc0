package com.mobile.sosmarthome.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Enumeration;

public class MyUtils {

	/**
	 * The manifest's versionName, or "" when it cannot be read.
	 */
	public static String getVersion(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			return version != null ? version : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * True when now lies inside the quiet window of "my_pref" (mon_start to mon_end, both ends
	 * inclusive, wrapping midnight when the start is later), the rule PushService applies.
	 */
	public static boolean checkdate(Context context) {
		SharedPreferences pref = context.getSharedPreferences("my_pref",
				Context.MODE_PRIVATE);
		// Times as H plus mm numbers: 9:05 is 905, "22:00" is 2200.
		Calendar c = Calendar.getInstance();
		long now = c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
		long start = Long.parseLong(pref.getString("mon_start", "22:00").replace(":", ""));
		long end = Long.parseLong(pref.getString("mon_end", "08:00").replace(":", ""));
		if (start < end) {
			return now >= start && now <= end;
		} else if (start > end) {
			return now >= start || now <= end;
		}
		return false;
	}

	/**
	 * Class name of the top activity of this app's most recent task, the one to bring back; null
	 * when the app has no task.
	 */
	public static String getBackClassName(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(Integer.MAX_VALUE)) {
			ComponentName top = task.topActivity;
			if (top != null && context.getPackageName().equals(top.getPackageName())) {
				return top.getClassName();
			}
		}
		return null;
	}

	/**
	 * Hardware address of the first network interface that has one, as "aa:bb:cc:dd:ee:ff";
	 * null when there is none.
	 */
	public static String getMacAddress() {
		try {
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			while (nets != null && nets.hasMoreElements()) {
				byte[] mac = nets.nextElement().getHardwareAddress();
				if (mac != null && mac.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						if (sb.length() > 0) {
							sb.append(':');
						}
						sb.append(String.format("%02x", b & 0xff));
					}
					return sb.toString();
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Turns the screen on and disables the keyguard; the keyguard stays off until the system
	 * takes it back.
	 */
	@SuppressWarnings("deprecation")
	public static void wakeUpAndUnlock(Context context) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "sosmarthome:wakeup");
		wl.acquire();
		wl.release();

		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("sosmarthome:unlock");
		kl.disableKeyguard();
	}
}
