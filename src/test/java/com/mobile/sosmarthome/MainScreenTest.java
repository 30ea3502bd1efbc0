/*
 * Drives the main screen of the app in a Robolectric-simulated process. Each test starts a fresh
 * process through AppDriver, logs in as the demo account and takes the main activity that login
 * opens. It then taps menu buttons, device rows and dialogs. It checks page visibility, the device
 * status held in EphemeralData, started intents, shared preferences, broadcasts and toasts. Device
 * logins go through the NetSdk singleton, so one test holds its lock to see the in-between login
 * state. Screenshots are taken at the states worth looking at.
 */
package com.mobile.sosmarthome;

import static com.mobile.sosmarthome.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.sosmarthome.activity.LoginActivity;
import com.mobile.sosmarthome.activity.MyEyeMainActivity;
import com.mobile.sosmarthome.activity.WindowViewDlg;
import com.mobile.sosmarthome.config.Config;
import com.mobile.sosmarthome.jni.EphemeralData;
import com.xm.DevInfo;
import com.xm.NetSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its menu, pages and device list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
	/**
	 * The activity under test; tests that log in again or recreate the screen replace it, and the
	 * helpers always read from the current value.
	 */
	private MyEyeMainActivity main;

	@Before
	public void setUp() throws Exception {
		// Runs before the login so each test starts from the state newProcess sets up rather than
		// from whatever the previous test left.
		newProcess();
		LoginActivity login = openLogin();
		login(login, "demo", "demo123");
		// Takes the activity the successful login started; the demo login has to succeed for this
		// to find one.
		main = next(MyEyeMainActivity.class);
	}

	private View page(int id) {
		return main.findViewById(id);
	}

	private ListView devices() {
		return list(R.id.dev_lv);
	}

	/** A list of the main screen, laid out. */
	private ListView list(int id) {
		ListView lv = (ListView) main.findViewById(id);
		// Settles after the lookup so the rows are laid out: a ListView has no child views before
		// layout, and getChildAt would return null.
		settle();
		return lv;
	}

	private DevInfo dev(int i) {
		// Reads the device list the screen is built from; in these tests index i is also row i of
		// the device list.
		return EphemeralData.getInstance(main).mDevInfoList.get(i);
	}

	private void tapDevice(int i) {
		ListView lv = devices();
		// Uses row i's view, position i and id i, as a real tap on that row would pass them.
		lv.performItemClick(lv.getChildAt(i), i, i);
	}

	@Test
	public void menuShowsOnePageAtATimeAndBuildsEachOnce() throws Exception {
		ListView lv = devices();
		// The demo account holds two devices, in this order.
		assertEquals(2, lv.getCount());
		assertEquals("Front door", ((TextView) lv.getChildAt(0).findViewById(R.id.devname)).getText().toString());
		assertEquals("Garage", ((TextView) lv.getChildAt(1).findViewById(R.id.devname)).getText().toString());
		screenshot(main, "main_devices");
		// btns and pages are paired by index, so step i taps btns[i] and expects pages[i]. btn_3
		// and btn_7 come twice so that a second visit shows whether a page gets built again.
		int[] btns = { R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_7, R.id.btn_1, R.id.btn_3, R.id.btn_7 };
		int[] pages = { R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_7, R.id.layout_1, R.id.layout_3,
				R.id.layout_7 };
		int[] all = { R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_7 };
		for (int i = 0; i < btns.length; i++) {
			tap(main, btns[i]);
			settle();
			for (int p : all) {
				// Exactly one page is visible per step. For example, at i = 0 btn_2 is tapped and
				// only layout_2 is visible, while layout_1, 3, 4 and 7 are not.
				assertEquals(p == pages[i], page(p).getVisibility() == View.VISIBLE);
			}
			screenshot(main, "main_page_" + i);
		}
		// each page built once on its own view: the inflated pages are there once
		assertEquals(1, ((ViewGroup) page(R.id.layout_3)).getChildCount());
		// One child each after two visits means the page content was inflated only once.
		assertEquals(1, ((ViewGroup) page(R.id.layout_7)).getChildCount());
		assertNotNull(page(R.id.layout_3).findViewById(R.id.picturelv));
		assertNotNull(page(R.id.layout_7).findViewById(R.id.declare));
		assertEquals(View.GONE, page(R.id.layout_7).findViewById(R.id.back).getVisibility()); // HelpActivity's alone
		// The settings page embedded here has its three rows.
		assertEquals(3, ((ListView) page(R.id.layout_4).findViewById(R.id.set_lv)).getCount());
		// demonstration stays out
		assertNull(main.findViewById(R.id.btn_5));
	}

	@Test
	public void tapOnDeviceLogsItInAndOpensItsLiveView() throws Exception {
		NetSdk sdk = NetSdk.getInstance();
		synchronized (sdk) { // the recorder answers only when the lock is released
			tapDevice(0);
			// While the lock is held the login cannot finish, so the device stays in the
			// logging-in state and its row shows the progress bar.
			assertEquals(Config.DevStatus.DevLogining, dev(0).devStatus);
			ListView lv = devices();
			assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.dev_pb).getVisibility());
			screenshot(main, "main_logining");
		}
		// With the lock released the login completes and the screen starts the live view; the wait
		// polls until that intent appears.
		Intent it = waitStarted();
		assertEquals(Config.DevStatus.DevLogined, dev(0).devStatus);
		assertTrue(dev(0).LoginId > 0);
		assertEquals(WindowViewDlg.class.getName(), it.getComponent().getClassName());
		// Device 0 and channel 0 are passed as extras; -1 defaults make a missing extra fail.
		assertEquals(0, it.getIntExtra("devid", -1));
		assertEquals(0, it.getIntExtra("chnid", -1));
		assertEquals(View.GONE, devices().getChildAt(0).findViewById(R.id.dev_pb).getVisibility());
		// The started intent is only recorded, so the live view is created by hand from it.
		WindowViewDlg live = start(WindowViewDlg.class, it);
		settle();
		screenshot(live, "main_liveview");
	}

	private Intent waitStarted() {
		Intent[] it = new Intent[1];
		// The one-element array lets the lambda hand back the intent; getNextStartedActivity
		// consumes it, so it is stored on the call that finds it.
		waitFor(() -> (it[0] = shadowOf(main).getNextStartedActivity()) != null);
		return it[0];
	}

	@Test
	public void failedDeviceLoginShowsToastAndOpensNothing() throws Exception {
		NetSdk.getInstance().getDevice(SERIAL_1CH).password = "other"; // the recorder's password changed
		tapDevice(1);
		// The failed login reports back asynchronously, so the test waits for the status rather
		// than checking right after the tap.
		waitFor(() -> dev(1).devStatus == Config.DevStatus.DevLoginFai);
		settle();
		assertEquals(main.getString(R.string.login_dev_f), ShadowToast.getTextOfLatestToast());
		// The failure must start no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(View.GONE, devices().getChildAt(1).findViewById(R.id.dev_pb).getVisibility());
	}

	@Test
	public void pickedRingtoneIsSavedAndShown() throws Exception {
		tap(main, R.id.btn_4);
		ListView set = list(R.id.set_lv);
		// Row 1 of the settings list is the bell row; it opens the bell dialog.
		set.performItemClick(set.getChildAt(1), 1, 1);
		Dialog bell = ShadowDialog.getLatestDialog();
		bell.findViewById(R.id.ring).performClick();
		// Tapping the ring button starts the system ringtone picker for a result, with request
		// code 2.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2, pick.requestCode);
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());
		SharedPreferences pref = main.getSharedPreferences("my_pref", Activity.MODE_PRIVATE);
		Uri uri = Settings.System.DEFAULT_NOTIFICATION_URI;
		Intent data = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
		// A cancelled pick saves nothing, even though data carries a URI.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, data);
		assertNull(pref.getString("belluri", null));
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, data);
		assertEquals(uri.toString(), pref.getString("belluri", null));
		String name = pref.getString("bellname", null);
		// The saved name is the ringtone's title, and the dialog's button shows it after the
		// selection label and a colon.
		assertEquals(RingtoneManager.getRingtone(main, uri).getTitle(main), name);
		assertEquals(main.getString(R.string.bell_selection) + ":" + name, ring(bell));
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()); // silence picked
		// With no picked URI in the result, the literal "mute" is stored in place of a URI.
		assertEquals("mute", pref.getString("belluri", null));
		assertEquals(main.getString(R.string.mute), pref.getString("bellname", null));
		assertEquals(main.getString(R.string.bell_selection) + ":" + main.getString(R.string.mute), ring(bell));
		set.performItemClick(set.getChildAt(1), 1, 1);
		// Opening the bell dialog again shows the same saved choice.
		assertEquals(ring(bell), ring(ShadowDialog.getLatestDialog()));

		// The main screen recreated while the picker was open: the pick is saved all the same.
		main = start(MyEyeMainActivity.class, main.getIntent());
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, data);
		assertEquals(uri.toString(), pref.getString("belluri", null));
	}

	private static String ring(Dialog bell) {
		return ((Button) bell.findViewById(R.id.ring)).getText().toString();
	}

	@Test
	public void logoutForgetsDevicesAndAutoLogin() throws Exception {
		// btn_6 logs out: the main screen finishes and the device list is cleared.
		tap(main, R.id.btn_6);
		assertTrue(main.isFinishing());
		assertTrue(EphemeralData.getInstance(main).mDevInfoList.isEmpty());
		// The default is true, so only a stored false passes.
		assertFalse(main.getSharedPreferences("userInfo", Activity.MODE_PRIVATE).getBoolean("remember_pwds", true));
		LoginActivity login = next(LoginActivity.class);
		settle();
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_rl).getVisibility());
		// Two seconds of main-looper time give any automatic login its chance to start the main
		// screen; none may start.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		settle();
		assertNull(shadowOf(login).getNextStartedActivity());
		screenshot(login, "main_logout");
	}

	@Test
	public void disconnectMarksDeviceOffAndClosesItsLiveView() throws Exception {
		// Device 1 is logged in and its live-view intent consumed; only device 0's live view is
		// then actually created.
		tapDevice(1);
		waitStarted();
		tapDevice(0);
		WindowViewDlg live = start(WindowViewDlg.class, waitStarted());
		settle();
		NetSdk.getInstance().onDevDisConnect(SERIAL_1CH); // opened before: the open live view stays
		assertEquals(Config.DevStatus.DevNotLogin, dev(1).devStatus);
		assertEquals(Config.DevStatus.DevLogined, dev(0).devStatus);
		settle();
		// Losing device 1, whose live view was not the open one, sends no state broadcast.
		assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().isEmpty());
		assertFalse(live.isFinishing());
		NetSdk.getInstance().onDevDisConnect(SERIAL_4CH);
		assertEquals(Config.DevStatus.DevNotLogin, dev(0).devStatus);
		// Losing device 0 sends the state broadcast with state 0, and the open live view then
		// finishes with the disconnect toast.
		Intent b = shadowOf(main.getApplication()).getBroadcastIntents().get(0);
		assertEquals("device.state.action.broadcast", b.getAction());
		assertEquals(0, b.getIntExtra("state", -1));
		waitFor(live::isFinishing);
		assertEquals(main.getString(R.string.dev_disconnect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tryWithoutAccountHasNoDevicesButWorkingPages() throws Exception {
		tap(main, R.id.btn_6);
		LoginActivity login = next(LoginActivity.class);
		// The try button enters the main screen without an account, so there are no devices, yet
		// the settings page still has its three rows.
		tap(login, R.id.try_btn);
		main = next(MyEyeMainActivity.class);
		assertEquals(0, devices().getCount());
		tap(main, R.id.btn_4);
		settle();
		assertEquals(3, ((ListView) main.findViewById(R.id.set_lv)).getCount());
	}
}
