/*
 * Tests parts of the app on their own, without the login flow. These are the DBHelper device and
 * settings tables, the upgrade of a version-1 database, the PIPService floating window and its
 * drag, the WifiAdapter check box, the ViewRotate card flip, the two MyToast classes and three
 * small activities. Each test starts a fresh process through AppDriver. Views are mostly hosted in
 * plain activities built by Robolectric. Animation time is advanced by idling the main looper by
 * hand.
 */
package com.mobile.sosmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.sosmarthome.activity.EditDeviceActivity;
import com.mobile.sosmarthome.activity.PictureListActivity;
import com.mobile.sosmarthome.activity.PopupActivity;
import com.mobile.sosmarthome.adapter.WifiAdapter;
import com.mobile.sosmarthome.config.Config;
import com.mobile.sosmarthome.db.DBHelper;
import com.mobile.sosmarthome.service.PIPService;
import com.mobile.sosmarthome.utils.ViewRotate;
import com.mobile.sosmarthome.view.MyCheckBox;
import com.mobile.sosmarthome.view.MyToast;
import com.mobile.sosmarthome.view.MyWindowViews;
import com.xm.DevInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device database, picture-in-picture, the card flip, the toasts and the small screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.newProcess();
	}

	/**
	 * Builds a device the way DBHelper reads and writes it. Name and user name are GBK-encoded
	 * byte arrays, the user name is always the same text, and the TCP port is always 34567, so the
	 * test can read each field back.
	 */
	private static DevInfo dev(String serial, int style, String ip, String name, String password) throws Exception {
		DevInfo d = new DevInfo();
		d.SerialNumber = serial;
		d.Socketstyle = style;
		d.Ip = ip;
		d.TCPPort = 34567;
		d.DevName = name.getBytes("GBK");
		d.UserName = "管理员".getBytes("GBK");
		d.PassWord = password;
		return d;
	}

	@Test
	public void deviceDatabaseStoresFindsChangesAndDeletesDevices() throws Exception {
		DBHelper db = DBHelper.getInstance(AppDriver.app());
		// Called before any query, as the other tests here do before using the helper.
		db.CreateDatabase();
		assertTrue(db.getDevInfo().isEmpty());
		// For a serial-number (SOCKETNR) device the address argument carries "SN1" here; it is
		// read back from Ip further down.
		assertTrue(db.AddDevInfo(dev(AppDriver.SERIAL_4CH, Config.SocketStyle.SOCKETNR, "SN1", "前门", "0432")));
		assertTrue(db.AddDevInfo(dev("SNX", Config.SocketStyle.TCPSOCKET, "192.0.2.9", "车库", "")));
		// A second row with an existing serial is refused, even with a different address and name.
		assertFalse(db.AddDevInfo(dev(AppDriver.SERIAL_4CH, Config.SocketStyle.SOCKETNR, "SN9", "x", "")));
		ArrayList<DevInfo> all = db.getDevInfo();
		assertEquals(2, all.size());
		// Rows come back in the order they were added, so index 0 is the serial-number device and
		// index 1 the address device.
		DevInfo front = all.get(0);
		assertEquals("前门", new String(front.DevName, "GBK"));
		assertEquals("管理员", new String(front.UserName, "GBK"));
		assertEquals("0432", front.PassWord);
		assertEquals(Config.SocketStyle.SOCKETNR, front.Socketstyle);
		assertEquals(34567, front.TCPPort);
		assertTrue(db.isDevInfoSNExist(AppDriver.SERIAL_4CH));
		assertFalse(db.isDevInfoSNExist("SN0"));
		assertTrue(db.isDevInfoIPExist("192.0.2.9"));
		assertFalse(db.isDevInfoIPExist("192.0.2.8"));

		// A serial-number row is found by its serial, an address row by its address.
		assertTrue(db.ModifyDevInfo(dev(AppDriver.SERIAL_4CH, Config.SocketStyle.SOCKETNR, "SN2", "后门", "1")));
		assertTrue(db.ModifyDevInfo(dev("other", Config.SocketStyle.TCPSOCKET, "192.0.2.9", "仓库", "2")));
		// A UDP-style device with the address of the TCP row is not matched, and the call returns
		// false.
		assertFalse(db.ModifyDevInfo(dev("SNX", Config.SocketStyle.UDPSOCKET, "192.0.2.9", "y", "3")));
		all = db.getDevInfo();
		assertEquals("后门", new String(all.get(0).DevName, "GBK"));
		// Modifying by serial also replaced the address field with "SN2".
		assertEquals("SN2", all.get(0).Ip);
		assertEquals("仓库", new String(all.get(1).DevName, "GBK"));
		// Modifying by address updated name and password but kept the stored serial "SNX", not the
		// "other" passed in.
		assertEquals("SNX", all.get(1).SerialNumber);
		assertEquals("2", all.get(1).PassWord);

		// Deletion follows the same keys: the serial for the SOCKETNR row here, the address for
		// the TCP row next, with other fields left empty.
		assertTrue(db.DeleteDevInfo(dev(AppDriver.SERIAL_4CH, Config.SocketStyle.SOCKETNR, "", "", "")));
		assertFalse(db.isDevInfoSNExist(AppDriver.SERIAL_4CH));
		assertTrue(db.DeleteDevInfo(dev("", Config.SocketStyle.TCPSOCKET, "192.0.2.9", "", "")));
		assertTrue(db.getDevInfo().isEmpty());

		// Push is off and alarms on until a device's settings say otherwise.
		assertFalse(db.getPushable("SN1"));
		// With no settings row for the serial, push reads as off and alarm as on.
		assertTrue(db.getAlarmable("SN1"));
		// Stores push "close" and alarm "open"; a second add for the same serial returns false.
		assertTrue(db.AddDevSetInfo("SN1", "close", "open"));
		assertFalse(db.AddDevSetInfo("SN1", "open", "open"));
		assertFalse(db.getPushable("SN1"));
		// The empty second argument does not stop the push flag from being switched on.
		assertTrue(db.ModifyPushInfo("open", "", "SN1"));
		assertTrue(db.getPushable("SN1"));
		assertTrue(db.ModifyAlarmInfo("close", "SN1"));
		assertFalse(db.getAlarmable("SN1"));
		assertTrue(db.ModifyAlarmInfo("open", "SN1"));
		assertTrue(db.getAlarmable("SN1"));
	}

	@Test
	public void databaseOfVersionOneKeepsItsDevicesOnUpgrade() throws Exception {
		// Builds, at the path DBHelper uses, a file with the old table and a password column
		// declared INTEGER.
		File file = AppDriver.app().getDatabasePath("MyEye.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE devinfo (SNID TEXT PRIMARY KEY,Socketstyle INTEGER,DeviceName TEXT,UserName TEXT,"
				+ "PassWord INTEGER,Ip TEXT,Port INTEGER,Mac TEXT,LoadDate DATE)");
		old.execSQL("INSERT INTO devinfo VALUES ('SN1', 2, 'Door', 'admin', '1234', 'SN1', 34567, '', '')");
		// Marking it version 1 makes the helper's open run its upgrade path.
		old.setVersion(1);
		old.close();
		DBHelper db = DBHelper.getInstance(AppDriver.app());
		db.CreateDatabase();
		ArrayList<DevInfo> all = db.getDevInfo();
		assertEquals(1, all.size());
		assertEquals("SN1", all.get(0).SerialNumber);
		// The stored device survives the upgrade, and its password reads back as the string
		// "1234".
		assertEquals("1234", all.get(0).PassWord);
	}

	private static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now; metaState is 0.
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	@Test
	public void pipServiceShowsVideoWindowsInAFloatingWindowThatMovesWithTheFinger() {
		// Creates the service and delivers one start command (flags 0, start id 1), which adds the
		// floating window.
		ServiceController<PIPService> pip = Robolectric.buildService(PIPService.class).create().startCommand(0, 1);
		WindowManager wm = (WindowManager) AppDriver.app().getSystemService(Context.WINDOW_SERVICE);
		// The first view the window manager holds is the service's floating window.
		View window = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
		assertTrue(window.findViewById(R.id.mywndviews) instanceof MyWindowViews);
		WindowManager.LayoutParams params = ((MyEyeApplication) AppDriver.app()).getMywmParams();
		// The application's params object is the one attached to the window, so touch moves can be
		// checked on it directly.
		assertSame(params, window.getLayoutParams());
		assertEquals(200, params.width);
		assertEquals(200, params.height);
		assertEquals(Gravity.LEFT | Gravity.TOP, params.gravity);

		window.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 20));
		window.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 120, 145));
		// x follows the finger's travel since the down: 120 − 20 = 100. y comes out 25 lower in
		// both steps: 145 − 20 − 25 = 100 here, and 75 − 20 − 25 = 30 after the lift, where x is
		// 60 − 20 = 40.
		assertEquals(100, params.x);
		assertEquals(100, params.y);
		window.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 75));
		assertEquals(40, params.x);
		assertEquals(30, params.y);

		// A tap on the windows' pager, without moving, reaches its single-touch listener.
		MyWindowViews pager = (MyWindowViews) window.findViewById(R.id.mywndviews);
		List<Integer> taps = new ArrayList<>();
		// The listener is handed an integer, which the list records; a single tap gives 0.
		pager.setOnSingleTouchListener(taps::add);
		pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		pager.onTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
		assertEquals(Arrays.asList(0), taps);

		pip.destroy();
		// Destroying the service removes the floating window from the window manager.
		assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
	}

	@Test
	public void wifiListCheckBoxFollowsTheSelectedRow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ScanResult cafe = new ScanResult();
		cafe.SSID = "Cafe";
		// One scan result; null for the third constructor argument.
		WifiAdapter adapter = new WifiAdapter(activity, new ArrayList<>(Arrays.asList(cafe)), null);
		// As the asserts show, a selection of 1 makes row 0's box checked.
		adapter.setItemSelected(1);
		MyCheckBox box = (MyCheckBox) adapter.getView(0, null, null).findViewById(R.id.sel_cb);
		assertTrue(box.getChecked());
		box.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1)); // a touch unticks it
		assertFalse(box.getChecked());
		// Unticking by touch clears the adapter's selection to -1.
		assertEquals(-1, adapter.getSelectedId());
	}

	@Test
	public void cardFlipsToItsBackOnAClickAndBackOnTheNext() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout card = new FrameLayout(activity);
		View front = new View(activity);
		View back = new View(activity);
		// The back face starts hidden, as the flip expects.
		back.setVisibility(View.INVISIBLE);
		card.addView(front);
		card.addView(back);
		activity.setContentView(card);
		card.setOnClickListener(new ViewRotate(activity, card, front, back, activity.getLayoutInflater()));

		card.performClick();
		// The card is disabled while the flip runs, so a second click cannot start another one; it
		// is enabled again once the flip ends.
		assertFalse(card.isEnabled());
		flip();
		assertEquals(View.INVISIBLE, front.getVisibility());
		assertEquals(View.VISIBLE, back.getVisibility());
		assertTrue(card.isEnabled());
		assertTrue(card.isClickable());

		card.performClick();
		flip();
		assertEquals(View.VISIBLE, front.getVisibility());
		assertEquals(View.INVISIBLE, back.getVisibility());
		assertTrue(card.isClickable());
	}

	/** Lets the two turns of the card and the fade-in run. */
	private static void flip() {
		// Forty steps of 50 ms give two seconds of main-looper time, run in steps so each timed
		// animation stage gets its turn.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	@Test
	public void toastsShowTheirTexts() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyToast own = new MyToast(activity);
		own.setContent("Saved");
		own.show();
		Toast shown = ShadowToast.getLatestToast();
		assertEquals("Saved", ((TextView) shown.getView().findViewById(R.id.content)).getText().toString());
		// The custom toast's background is drawn at alpha 100 and the toast is centred.
		assertEquals(100, shown.getView().getBackground().getAlpha());
		assertEquals(Gravity.CENTER, shown.getGravity());
		// Setting content by resource id changes the text of the toast view already shown.
		own.setContent(R.string.login_failed);
		assertEquals("Login failed", ((TextView) shown.getView().findViewById(R.id.content)).getText().toString());

		// The utils MyToast is a different class from the view MyToast above; its third argument
		// is false in both calls.
		com.mobile.sosmarthome.utils.MyToast.makeTextLong(activity, "Long text", false);
		assertEquals("Long text", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		com.mobile.sosmarthome.utils.MyToast.makeTextShort(activity, R.string.login_failed, false);
		assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void smallScreensOpenOnTheirLayouts() throws Exception {
		EditDeviceActivity edit = AppDriver.start(EditDeviceActivity.class);
		assertEquals("Edit device", ((TextView) edit.findViewById(R.id.title)).getText().toString());
		AppDriver.screenshot(edit, "edit_device");
		PictureListActivity pictures = AppDriver.start(PictureListActivity.class);
		assertTrue(pictures.findViewById(R.id.picturelv) instanceof ListView);
		AppDriver.screenshot(pictures, "picture_list");

		// Without the right to draw over other apps the spinner is the activity's own window.
		ActivityController<PopupActivity> shown = Robolectric.buildActivity(PopupActivity.class).setup();
		// Without the overlay right, the spinner dialog's window type is not 2003.
		assertNotEquals(2003, ShadowDialog.getLatestDialog().getWindow().getAttributes().type);
		shown.destroy();
		// Destroying the activity dismisses its spinner.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowSettings.setCanDrawOverlays(true);
		// With the right granted, the spinner is shown in a window of type 2003 that holds a
		// ProgressBar.
		PopupActivity popup = AppDriver.start(PopupActivity.class);
		assertTrue(popup.findViewById(R.id.picturelv) instanceof ListView);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		assertEquals(2003, spinner.getWindow().getAttributes().type);
		assertTrue(((FrameLayout) spinner.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
		// A touch outside the spinner does not dismiss it.
		spinner.onTouchEvent(touch(MotionEvent.ACTION_OUTSIDE, 0, 0));
		assertTrue(spinner.isShowing());
		AppDriver.screenshot(popup, "popup");
	}
}
