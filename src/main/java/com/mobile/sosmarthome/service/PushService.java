/*
 * Runs as a bound service that keeps an ongoing status-bar notification (id 120) while it exists
 * and turns alarm events from the NetSdk push layer into alarm notifications (id 110). A client
 * binds through LocalBinder to reach the instance, then calls init once with an activity. init
 * starts a worker thread that registers the device MAC with the push layer and, only on success,
 * attaches onPushMsgLs. Each alarm is formatted and passed to onPushMsg, which reuses the shared
 * mNotification and uses checkdate plus the "disturb" preference to decide whether sound,
 * vibration and lights apply.
 */
package com.mobile.sosmarthome.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.activity.LoginActivity;
import com.mobile.sosmarthome.config.Config;
import com.mobile.sosmarthome.utils.MyUtils;
import com.mobile.sosmarthome.utils.OutputDebug;
import com.xm.NetSdk;
import com.xm.PhoneInfo;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PushService extends Service {
	private static final String MYLOG = "PushService";
	private Activity mActivity;
	/**
	 * Filled by PushLayerInit on the worker thread; stays null until that thread reaches the call.
	 */
	private byte[] mUUID;
	private NetSdk mNetSdk;
	/**
	 * Set by the first init call, so later calls with another activity change nothing.
	 */
	private boolean mbinit;

	private Notification mNotification;
	private NotificationManager mNotificationManager;
	/**
	 * Copy of the "disturb" preference taken once in init; onPushMsg reads this copy, not the
	 * preference.
	 */
	private boolean isOpen;
	private SharedPreferences bell;
	/**
	 * Zero means the silent notification has not yet been swapped in for the current quiet window.
	 */
	private int count = 0;
	/**
	 * Window bounds as HHmm numbers written by each checkdate call, e.g. "22:00" becomes 2200.
	 */
	private long starttime;
	private long endtime;

	@Override
	public void onCreate() {
		super.onCreate();
		// "my_pref" supplies the disturb flag and the mon_start/mon_end window strings.
		bell = this.getSharedPreferences("my_pref", MODE_PRIVATE);
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// The ongoing notification appears at creation, before and independent of init.
			showCzNotify();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// The system does not recreate this service after killing it unless start intents are
		// pending.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the ongoing notification is removed; an alarm notification with id 110 stays.
		mNotificationManager.cancel(120);
	}

	public class LocalBinder extends Binder {
		public PushService getService() {
			return PushService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	public void init(Activity activity) {
		System.out.println("初始化推送信息");
		if (!mbinit) {
			mbinit = true;
			mActivity = activity;
			mNetSdk = NetSdk.getInstance();
			initPush();
			mNotification = new Notification();
			// 2.setLatestEventInfo方法,如果拉下状态栏后，再点击报警消息，所启动的意图
			// 3.NotificationManager 通知的管理者,通知一旦触发，apk在后台自动依附在状态栏上
			// 1.当一个应用程序调用notify()将通知传递给NotificationManager，
			// 它将通知显示为一个在通知栏的图标
			mNotification.icon = R.drawable.alarming;// 通知栏显示
			mNotification.tickerText = getString(R.string.fuc_alarm);
			isOpen = bell.getBoolean("disturb", false);
			// Sound, vibration and lights are set only when do-not-disturb is off or the current
			// time is outside its window; onPushMsg checks the window again for each alarm.
			if (!isOpen || (isOpen && !checkdate())) {
				mNotification.defaults |= Notification.DEFAULT_SOUND;// 设置为默认的声音
				mNotification.defaults |= Notification.DEFAULT_VIBRATE;
				mNotification.defaults |= Notification.DEFAULT_LIGHTS;
				mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			}
		}
	}

	private NetSdk.OnPushMsgListener onPushMsgLs = new NetSdk.OnPushMsgListener() {
		@Override
		public void onPush(int iEvent, int iStatus, int[] time, long dwuser) {
			// iEvent indexes Config.PushEvent for the message text; larger values are dropped
			// without a notification.
			if (iEvent < Config.PushEvent.length) {
				System.out.println("接受到了报警信息");
				StringBuilder msg = new StringBuilder();
				msg.append(getString(Config.PushEvent[iEvent]));
				msg.append(" ");
				// The +1900 and +1 offsets turn years counted from 1900 and zero-based months into
				// calendar values; time[3] is skipped and time[4..6] are hour, minute, second.
				msg.append(String.format("%04d-%02d-%02d %02d:%02d:%02d",
						time[0] + 1900, time[1] + 1, time[2], time[4], time[5],
						time[6]));
				try {
					onPushMsg(getString(R.string.fuc_alarm), msg.toString());
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 报警推送线程
	 */
	private void initPush() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PhoneInfo phoneinfo = new PhoneInfo();
				// Without a MAC the thread ends early: no listener is registered and getUUID keeps
				// returning null.
				String macstr = MyUtils.getMacAddress();
				if (macstr == null) {
					return;
				}
				phoneinfo.mac = macstr;
				phoneinfo.type = 0;
				mUUID = new byte[30];
				// A positive return counts as success; mUUID receives the id from the push layer.
				int ret = mNetSdk.PushLayerInit(phoneinfo, mUUID, 0);
				if (ret > 0) {
					String str = new String(mUUID);
					OutputDebug.OutputDebugLogD(MYLOG, "推送初始化成功:mUUID" + str);
					// Alarms can reach onPushMsg only after this registration.
					mNetSdk.setOnPushMsgListener(onPushMsgLs);
				} else {
					OutputDebug.OutputDebugLogD(MYLOG, "推送初始化失败");
				}

			}

		}).start();
	}

	public void onPushMsg(String title, String content)
			throws ClassNotFoundException {
		// Inside the quiet window, the first alarm swaps in a notification without sound,
		// vibration or lights. Outside it, sound, vibration and lights are set again and count is
		// reset, so the next quiet window swaps again.
		if (isOpen && checkdate()) {
			if (count == 0) {
				++count;
				mNotification = new Notification();
				mNotification.icon = R.drawable.alarming;// 通知栏显示
				mNotification.tickerText = getString(R.string.fuc_alarm);
				mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			}

		} else {
			count = 0;
			mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
					| Notification.DEFAULT_LIGHTS;
		}
		// A non-null result makes a tap open LoginActivity and wakes the device; otherwise the
		// PendingIntent wraps an empty Intent.
		String begin = MyUtils.getBackClassName(mActivity);
		Intent it = new Intent();
		if (begin != null) {
			it.setAction(Intent.ACTION_MAIN);
			it.addCategory(Intent.CATEGORY_LAUNCHER);
			it.setClass(this, LoginActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			MyUtils.wakeUpAndUnlock(mActivity);
		}
		// LED flashes green, on for 300 ms and off for 1000 ms.
		mNotification.ledARGB = Color.GREEN;// 设置灯光颜色
		mNotification.ledOnMS = 300;// 灯光亮持续多少毫秒
		mNotification.ledOffMS = 1000;// 多长时间再去亮
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;// 显示灯光
		PendingIntent intent = PendingIntent.getActivity(this, 0, it, 0);

		// --setLatestEventInfo设置title内容和点击通知样式后，才能在点击的时候有相应动作；
		// --intent就是你想要发送的动作,也可以理解为点击后跳转；
		mNotification.setLatestEventInfo(this, title, content, intent);
		// A fixed id means each alarm replaces the previous alarm notification instead of
		// stacking.
		mNotificationManager.notify(110, mNotification);
	}

	/**
	 * Returns the first 26 bytes of the push id, decoded with the default charset, or null before
	 * the push init thread has allocated mUUID.
	 */
	public String getUUID() throws UnsupportedEncodingException {
		if (mUUID != null) {
			return new String(mUUID, 0, 26);
		} else {
			return null;
		}
	}

	public void showCzNotify() throws ClassNotFoundException {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		Intent it = new Intent();
		MyUtils.getBackClassName(this);
		it.setAction(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		it.setClass(this, LoginActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, it, 0);
		mBuilder.setContentIntent(pendingIntent);
		// Ongoing and not auto-cancelled, so the notification stays until onDestroy cancels id
		// 120.
		mBuilder.setSmallIcon(R.drawable.myeye).setTicker("SoSmartHome")
				.setContentTitle("SoSmartHome")
				.setWhen(System.currentTimeMillis()).setAutoCancel(false)
				.setPriority(Notification.PRIORITY_DEFAULT).setOngoing(true)
				.setContentText(getResources().getString(R.string.run));
		Notification mNotification = mBuilder.build();
		mNotificationManager.notify(120, mNotification);
	}

	/**
	 * Returns true when the current time falls inside the quiet window from mon_start to mon_end,
	 * defaulting to 22:00 to 08:00, with both bounds inclusive.
	 */
	private boolean checkdate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String pTime = formatter.format(curDate);

		Calendar c = Calendar.getInstance();
		try {
			c.setTime(formatter.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Builds the time as an HHmm number: 9:05 gives "9" + "05" = 905, so it compares directly
		// with the window bounds.
		long curr_time = Long.parseLong(c.get(Calendar.HOUR_OF_DAY)+""+String.format("%02d", c.get(Calendar.MINUTE)));
		String tempStart = bell.getString("mon_start", "22:00");
		// parseLong throws NumberFormatException if the stored value has anything but digits once
		// the colons are removed.
		starttime = Long.parseLong(tempStart.replace(":", ""));
		String tempEnd = bell.getString("mon_end", "08:00");
		endtime = Long.parseLong(tempEnd.replace(":", ""));
		// Default window spans midnight: 23:30 (2330) and 07:00 (700) match, 12:00 (1200) does
		// not.
		if (starttime == 2200 && endtime == 800) {
			if (curr_time >= 2200 || curr_time <= 800) {
				return true;
			}
		} else {
			// Same-day window: with 1300 to 1500, 1400 matches; equal bounds fall through both
			// branches and always return false.
			if (starttime < endtime) {
				if (curr_time >= starttime && curr_time <= endtime) {
					return true;
				}
			} else if (starttime > endtime) {
				if (curr_time >= starttime && curr_time <= 2400
						|| (curr_time >= 0 && curr_time <= endtime)) {
					return true;
				}
			}
		}
		return false;
	}

}
