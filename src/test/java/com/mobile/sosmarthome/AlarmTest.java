/*
 * Logs in, opens the four-channel recorder's live view and raises alarms through
 * NetSdk.onDevAlarm, then checks what reaches the user. That means the bell played by
 * MusicService, read by reflection, the alarm list dialog, the floating window from
 * FloatWindowService, and notifications 110 and 120. Preferences in my_pref (ring time, looping,
 * quiet hours, ringtone) are written before the live view opens. Helpers do the system's part:
 * they take started-service intents and build the service from them, and they set the running
 * tasks the app inspects to decide what is in front.
 */
package com.mobile.sosmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.sosmarthome.activity.MyEyeMainActivity;
import com.mobile.sosmarthome.activity.WindowViewDlg;
import com.mobile.sosmarthome.devsetting.AlarmConfig;
import com.mobile.sosmarthome.service.FloatWindowService;
import com.mobile.sosmarthome.service.MusicService;
import com.mobile.sosmarthome.service.PushService;
import com.mobile.sosmarthome.utils.MyWindowManager;
import com.mobile.sosmarthome.view.FloatWindowBigView;
import com.xm.NetSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/** A recorder's alarm reaches the user through bell, alarm list, floating window and notifications. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmTest {
	/**
	 * The live view's code for motion. The push service uses 2 for the same event, as its test
	 * notes.
	 */
	private static final int MOTION = 4; // Config.AlarmEvent[4]
	/**
	 * Set by openLive to the MusicService instance handed out for binding, so ringing() inspects
	 * the one the app really bound.
	 */
	private MusicService music;

	@Before
	public void setUp() throws Exception {
		AppDriver.newProcess();
		// Gives the volume test a known start, distinct from the 7 and 0 it expects after the
		// radio buttons.
		audio().setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0); // the phone's notification volume
	}

	@Test
	public void liveAlarmBlinksRingsAndIsListedOnce() throws Exception {
		WindowViewDlg live = openLive();
		View icon = live.findViewById(R.id.alarm_show);
		// Event 21 alone must not ring. Motion then shows the alarm icon with an animation running
		// and starts the bell.
		alarm(21); // an event that the app has no text for is left out
		assertFalse(ringing());
		alarm(MOTION);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertNotNull(icon.getAnimation());
		assertTrue(ringing());
		AppDriver.screenshot(live, "alarm_live");
		// Channel 2 adds a second row. Tapping the icon silences the bell and opens the list,
		// whose rows have numbers 0 and 1, channels 0 and 2 (2 * i), the motion text and status
		// Start.
		alarm(2, MOTION);
		AppDriver.tap(live, R.id.alarm_show);
		assertFalse(ringing());
		ListView list = alarmList();
		assertEquals(2, list.getCount());
		for (int i = 0; i < 2; i++) {
			Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(i);
			assertEquals(i, row.get("no"));
			assertEquals(2 * i, row.get("channel"));
			// The message goes on with a timestamp, so only its start is compared; the full text
			// is the failure message.
			assertTrue((String) row.get("alarminfo"), ((String) row.get("alarminfo")).startsWith("Motion detected 20"));
			assertEquals("Start", row.get("status"));
		}
		alarm(MOTION); // the list was emptied: only the new alarm is listed
		AppDriver.tap(live, R.id.alarm_show);
		// One row shows that the earlier two were cleared when the list was opened.
		assertEquals(1, alarmList().getCount());
	}

	@Test
	public void bellStopsAfterSavedRingTimeWhenNotLooping() throws Exception {
		// Looping off with time 2 should stop the bell by itself; waitFor fails after 15 seconds
		// if it keeps ringing.
		app().getSharedPreferences("my_pref", Context.MODE_PRIVATE).edit().putBoolean("infinite_loop", false)
				.putInt("time", 2).commit();
		openLive();
		alarm(MOTION);
		assertTrue(ringing());
		AppDriver.waitFor(() -> !ringing());
	}

	@Test
	public void firstAlarmShowsFloatingWindowOverLauncher() throws Exception {
		// Registers a home-screen activity for MAIN/HOME, so the app can tell the launcher apart
		// from itself when it reads the front task.
		ComponentName home = new ComponentName("com.phone.launcher", "com.phone.launcher.Home");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(home);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(home, filter);
		WindowViewDlg live = openLive();
		ComponentName app = new ComponentName(live, WindowViewDlg.class);
		// Launcher in front, app behind. The first alarm must start FloatWindowService, whose
		// window shows the alarm text. Cancel closes it, asks the system to stop the service, and
		// the bell stops.
		front(home, app);
		alarm(MOTION);
		ServiceController<FloatWindowService> service = startFloatWindow();
		FloatWindowBigView window = bigWindow();
		String msg = ((TextView) window.findViewById(R.id.msg)).getText().toString();
		assertTrue(msg, msg.startsWith("Motion detected 20"));
		window.findViewById(R.id.cancel).performClick();
		assertFalse(MyWindowManager.isWindowShowing());
		stopped(service);
		AppDriver.waitFor(() -> !ringing());

		AppDriver.tap(live, R.id.alarm_show); // empties the list: the next alarm is a first one again
		alarm(MOTION);
		front(app); // the app in front: no window
		// The service still runs but shows no window while the app is in front; destroy ends it
		// here.
		service = startFloatWindow();
		AppDriver.settle();
		assertFalse(MyWindowManager.isWindowShowing());
		service.destroy();

		AppDriver.tap(live, R.id.alarm_show);
		alarm(MOTION);
		front(home, app);
		service = startFloatWindow();
		// Notification 110 is up while the window shows. Ok closes the window, stops the service
		// and cancels 110. It also starts the live view again with REORDER_TO_FRONT.
		assertNotNull(notifications().getNotification(110));
		bigWindow().findViewById(R.id.ok).performClick();
		assertFalse(MyWindowManager.isWindowShowing());
		stopped(service);
		assertNull(notifications().getNotification(110));
		Intent back = shadowOf(app()).getNextStartedActivity(); // the live view is brought back to front
		assertNotNull("not brought back", back);
		assertEquals(app, back.getComponent());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
	}

	@Test
	public void pushServiceShowsRunningAndPushedAlarms() throws Exception {
		// Handed out for binding before the live view opens, so uuid() reads the instance the app
		// binds.
		PushService push = AppDriver.bindable(PushService.class);
		openLive();
		Notification running = notifications().getNotification(120);
		// Notification 120 is marked ongoing while the push service runs.
		assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		AppDriver.waitFor(() -> uuid(push).length() > 0); // push initialised with the MAC address
		AppDriver.settle();
		alarm(2); // the push layer's event 2 is motion (the live view's is a network alarm)
		// The pushed alarm becomes notification 110, whose text starts with the motion message.
		String text = notifications().getNotification(110).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertTrue(text, text.startsWith("Motion detected 20"));
	}

	@Test
	public void quietHoursSilenceBellWindowAndSound() throws Exception {
		// A window from 5 minutes ago to 10 minutes ahead holds now. So there is no bell and no
		// floating window, and notification 110 has no default sound.
		WindowViewDlg live = alarmWithQuietHours(-5, 10);
		assertFalse(ringing());
		assertNull(floatWindowStarted());
		assertEquals(0, notifications().getNotification(110).defaults & Notification.DEFAULT_SOUND);

		// Once the quiet window is over, an alarm sounds again.
		app().getSharedPreferences("my_pref", Context.MODE_PRIVATE).edit().putString("mon_start", clock(60))
				.putString("mon_end", clock(120)).commit();
		AppDriver.tap(live, R.id.alarm_show); // empties the list: the next alarm is a first one again
		alarm(MOTION);
		// With the window moved an hour ahead, the same alarm brings back the default sound.
		assertTrue((notifications().getNotification(110).defaults & Notification.DEFAULT_SOUND) != 0);
	}

	@Test
	public void unreadablePickedRingtoneRingsTheBundledOne() throws Exception {
		// MediaPlayer is made to throw IOException for this uri. The bell must still ring after
		// the picked tone fails.
		Uri gone = Uri.parse("content://media/external/audio/media/404");
		app().getSharedPreferences("my_pref", Context.MODE_PRIVATE).edit().putString("belluri", gone.toString())
				.commit();
		ShadowMediaPlayer.addException(DataSource.toDataSource(app(), gone), new IOException("no such file"));
		openLive();
		alarm(MOTION);
		assertTrue(ringing());
	}

	@Test
	public void outsideQuietHoursAlarmRingsShowsWindowAndSounds() throws Exception {
		// A window from one to two hours ahead leaves now outside it, so the alarm rings, starts
		// the floating window and sounds.
		alarmWithQuietHours(60, 120);
		assertTrue(ringing());
		assertNotNull(floatWindowStarted());
		assertTrue((notifications().getNotification(110).defaults & Notification.DEFAULT_SOUND) != 0);
	}

	@Test
	public void alarmVolumeRadioButtons() throws Exception {
		AudioManager audio = audio();
		AlarmConfig config = AppDriver.start(AlarmConfig.class);
		AppDriver.screenshot(config, "alarm_config");
		// manual_rb then ok sets the notification volume to 7, and close_rb then ok sets it to 0;
		// cancel finishes the screen.
		AppDriver.tap(config, R.id.manual_rb);
		AppDriver.tap(config, R.id.ok);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		AppDriver.tap(config, R.id.close_rb);
		AppDriver.tap(config, R.id.ok);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		AppDriver.tap(config, R.id.cancel);
		assertTrue(config.isFinishing());
	}

	/** Saves "disturb" on with a quiet window from..to minutes around now, then raises an alarm in the live view. */
	private WindowViewDlg alarmWithQuietHours(int from, int to) throws Exception {
		// disturb turns quiet hours on. mon_start and mon_end hold HH:mm strings and are saved
		// before the live view opens and reads them.
		app().getSharedPreferences("my_pref", Context.MODE_PRIVATE).edit().putBoolean("disturb", true)
				.putString("mon_start", clock(from)).putString("mon_end", clock(to)).commit();
		WindowViewDlg live = openLive();
		alarm(MOTION);
		return live;
	}

	private static String clock(int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		// Adds minutes to now and formats the result as HH:mm. At 23:58, clock(5) gives 00:03, so
		// near midnight the window wraps past the day's end.
		return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	/** Logs in, taps the 4-channel recorder and waits for the live view's services to connect. */
	private WindowViewDlg openLive() throws Exception {
		// Registers a new MusicService for binding, so music is the one that the live view binds.
		music = AppDriver.bindable(MusicService.class);
		AppDriver.login(AppDriver.openLogin(), "demo", "demo123");
		// Row 0 of the device list is the four-channel recorder, as the login test expects.
		return AppDriver.openDevice(AppDriver.next(MyEyeMainActivity.class), 0);
	}

	private void alarm(int event) {
		alarm(0, event);
	}

	private void alarm(int channel, int event) {
		NetSdk.getInstance().onDevAlarm(AppDriver.SERIAL_4CH, channel, event, 1);
		// Lets the app's handlers and worker tasks act on the alarm before the caller checks.
		AppDriver.settle();
	}

	private boolean ringing() {
		try {
			// player is private, so it is read by reflection; null means nothing has been played
			// yet.
			Field f = MusicService.class.getDeclaredField("player");
			f.setAccessible(true);
			MediaPlayer player = (MediaPlayer) f.get(music);
			return player != null && player.isPlaying();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static ListView alarmList() {
		// The alarm list is the latest dialog. Its ListView is found by walking the dialog's decor
		// view depth first.
		return AppDriver.find(ShadowDialog.getLatestDialog(), ListView.class);
	}

	/** The phone's part: the running tasks, front first. */
	private static void front(ComponentName... tops) {
		// Each task gets the same top and base activity. Index 0 is the front task the app sees
		// first.
		ActivityManager.RunningTaskInfo[] tasks = new ActivityManager.RunningTaskInfo[tops.length];
		for (int i = 0; i < tops.length; i++) {
			tasks[i] = new ActivityManager.RunningTaskInfo();
			tasks[i].topActivity = tops[i];
			tasks[i].baseActivity = tops[i];
		}
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(tasks));
	}

	/** The system starts the service that the app asked for. */
	private static ServiceController<FloatWindowService> startFloatWindow() {
		// Takes the next FloatWindowService start from the queue, then runs onCreate and
		// onStartCommand with flags 0 and start id 1.
		Intent it = floatWindowStarted();
		assertNotNull(it);
		return Robolectric.buildService(FloatWindowService.class, it).create().startCommand(0, 1);
	}

	/** The system stops the service that the app asked to stop. */
	private static void stopped(ServiceController<FloatWindowService> service) {
		assertEquals(FloatWindowService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
	}

	private static FloatWindowBigView bigWindow() {
		// Waits until MyWindowManager reports a window, then finds it among the views added to the
		// window manager.
		AppDriver.waitFor(MyWindowManager::isWindowShowing);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v instanceof FloatWindowBigView) {
				return (FloatWindowBigView) v;
			}
		}
		throw new AssertionError("no floating window");
	}

	private static String uuid(PushService push) {
		try {
			String s = push.getUUID();
			// A null or blank UUID counts as empty, so the wait goes on until push setup fills it
			// in.
			return s == null ? "" : s.trim();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static AudioManager audio() {
		return (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
	}

	/** The next service that the app started (bound ones aside), or null. */
	private static Intent floatWindowStarted() {
		// Takes started-service intents off the queue one by one and drops other services. The
		// ones taken are gone, so a later call sees only newer starts.
		for (Intent it; (it = shadowOf(app()).getNextStartedService()) != null;) {
			if (it.getComponent().getClassName().equals(FloatWindowService.class.getName())) {
				return it;
			}
		}
		return null;
	}

	private static android.app.Application app() {
		return AppDriver.app();
	}
}
