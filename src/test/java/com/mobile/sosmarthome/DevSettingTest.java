/*
 * Drives the device settings screen and the remote playback screen of the 4-channel recorder with
 * Robolectric, and checks both what the screens show and what lands in NetSdk's device record and
 * in DBHelper. Each test logs in as the demo account through openLive and then works the settings
 * list by row position: 0 is the alarm switch, 1 encode, 2 Wi-Fi and 3 password. openLive and the
 * password test's second login set the field main, which live(i) taps, so a login must come before
 * live. device() always reads the record of SERIAL_4CH.
 */
package com.mobile.sosmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.sosmarthome.activity.DevSettingActivity;
import com.mobile.sosmarthome.activity.LoginActivity;
import com.mobile.sosmarthome.activity.MyEyeMainActivity;
import com.mobile.sosmarthome.activity.RemotePlayBackActivity;
import com.mobile.sosmarthome.activity.WindowViewDlg;
import com.mobile.sosmarthome.db.DBHelper;
import com.mobile.sosmarthome.devsetting.EncodeConfig;
import com.mobile.sosmarthome.devsetting.WifiConfig;
import com.xm.NetSdk;
import com.xm.video.MySurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The live view's device settings (alarm, encode, Wi-Fi, password) and remote playback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevSettingTest {
	/**
	 * The main screen from the latest login. It stays null until openLive or a later login sets
	 * it, and live(i) needs it.
	 */
	private MyEyeMainActivity main;

	@Before
	public void setUp() throws Exception {
		// Called before every test, and again inside the alarm test where a restart of the app has
		// to be shown.
		AppDriver.newProcess();
	}

	@Test
	public void alarmRowTogglesIconChannelAndStoredValue() throws Exception {
		WindowViewDlg live = openLive();
		DevSettingActivity set = settings(live);
		AppDriver.screenshot(set, "dev_setting");
		// The switch starts on for this recorder, shown by the autologin_on drawable.
		assertEquals(R.drawable.autologin_on, alarmIcon(set));
		// One tap on row 0 turns the switch off. The test checks it in three places: the row icon,
		// the flag that DBHelper stores under the serial, and whether the live view still reacts
		// to an alarm.
		row(set, 0);
		assertEquals(R.drawable.autologin_off, alarmIcon(set));
		assertFalse(DBHelper.getInstance(set).getAlarmable(AppDriver.SERIAL_4CH));
		// alarmShown raises an alarm itself, so each call has an effect on the live view as well
		// as reading it.
		assertFalse(alarmShown(live));
		set.finish();

		// A new process keeps the switch: the live view sets up no alarm channel.
		AppDriver.newProcess();
		live = openLive();
		assertFalse(alarmShown(live));
		set = settings(live); // reopened: the stored state
		assertEquals(R.drawable.autologin_off, alarmIcon(set));
		// The live view was opened while the switch was off, yet it shows the alarm once the
		// switch is back on. The switch takes effect without the live view being reopened.
		row(set, 0);
		assertEquals(R.drawable.autologin_on, alarmIcon(set));
		assertTrue(DBHelper.getInstance(set).getAlarmable(AppDriver.SERIAL_4CH));
		assertTrue(alarmShown(live));
	}

	/** The recorder raises a motion alarm on its first channel: whether the live view's alarm icon shows. */
	private static boolean alarmShown(WindowViewDlg live) {
		// The alarm arrives through NetSdk's callback. Settling first lets the live view finish
		// its reaction before its visibility is read.
		NetSdk.getInstance().onDevAlarm(AppDriver.SERIAL_4CH, 0, 4, 1);
		AppDriver.settle();
		return live.findViewById(R.id.alarm_show).getVisibility() == View.VISIBLE;
	}

	@Test
	public void encodeRowReadsAndWritesQuality() throws Exception {
		DevSettingActivity set = settings(openLive());
		row(set, 1);
		EncodeConfig encode = AppDriver.next(EncodeConfig.class);
		AppDriver.screenshot(encode, "encode_config");
		Spinner quality = (Spinner) encode.findViewById(R.id.quality_sp);
		// The spinner has six quality levels. Its starting position of 3 comes from the device, as
		// the second half of this test shows.
		assertEquals(6, quality.getCount());
		assertEquals(3, quality.getSelectedItemPosition());
		quality.setSelection(5);
		AppDriver.tap(encode, R.id.ok);
		// The spinner position is stored as it is: position 5 becomes quality 5.
		assertEquals(5, device().quality);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertTrue(encode.isFinishing());

		row(set, 1);
		encode = AppDriver.next(EncodeConfig.class);
		quality = (Spinner) encode.findViewById(R.id.quality_sp);
		// The reopened screen reads 5 back from the device, not from the screen's earlier state.
		assertEquals(5, quality.getSelectedItemPosition());
		NetSdk.getInstance().onDevDisConnect(AppDriver.SERIAL_4CH); // the recorder refuses from now on
		quality.setSelection(1);
		AppDriver.tap(encode, R.id.ok);
		// A refused save keeps the screen open and leaves the device at 5. Only cancel closes it
		// afterwards.
		assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
		assertFalse(encode.isFinishing());
		assertEquals(5, device().quality);
		AppDriver.tap(encode, R.id.cancel);
		assertTrue(encode.isFinishing());
	}

	@Test
	public void wifiRowShowsDeviceWifiAndWritesPickedHotspot() throws Exception {
		WifiManager phone = (WifiManager) AppDriver.app().getSystemService(Context.WIFI_SERVICE);
		// Two scanned hotspots, Cafe open and Office secured with WPA2. The hotspot list shows
		// them in this order, so index 1 is Office.
		shadowOf(phone).setScanResults(Arrays.asList(scan("Cafe", "[ESS]"), scan("Office", "[WPA2-PSK-CCMP][ESS]")));
		DevSettingActivity set = settings(openLive());
		// A secured network whose password is cancelled is not taken.
		WifiConfig wifi = wifiConfig(set);
		// Cancelling Office's password dialog keeps the device's current network, HomeNet, as the
		// chosen name.
		hotspot(wifi, 1).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("HomeNet", ((TextView) wifi.findViewById(R.id.wifiname_tv)).getText().toString());
		// Saving without a new pick writes back the starting network with OPEN authentication and
		// NONE encryption.
		AppDriver.tap(wifi, R.id.ok);
		assertEquals("HomeNet", device().ssid);
		assertEquals("OPEN", device().wifiAuth);
		assertEquals("NONE", device().wifiEncryp);

		wifi = wifiConfig(set);
		AppDriver.screenshot(wifi, "wifi_config");
		assertEquals("HomeNet", ((TextView) wifi.findViewById(R.id.wifiname_tv)).getText().toString());
		// After reopening, both the Wi-Fi enable icon and the DHCP icon show on.
		assertEquals(R.drawable.autologin_on, icon(wifi.findViewById(R.id.wifienable_iv)));
		assertEquals(R.drawable.autologin_on, icon(wifi.findViewById(R.id.dhcp_iv)));
		AlertDialog password = hotspot(wifi, 1); // a secured network
		AppDriver.find(password, EditText.class).setText("secret");
		password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		assertEquals("Office", ((TextView) wifi.findViewById(R.id.wifiname_tv)).getText().toString());
		// One tap on the DHCP row turns it off, and the save below stores dhcp false.
		AppDriver.tap(wifi, R.id.dhcp_rl);
		assertEquals(R.drawable.autologin_off, icon(wifi.findViewById(R.id.dhcp_iv)));
		AppDriver.tap(wifi, R.id.ok);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// Office's "[WPA2-PSK-CCMP]" capabilities are saved as encryption "AES", together with the
		// typed key.
		assertEquals("Office", device().ssid);
		assertEquals("secret", device().wifiKeys);
		assertEquals("AES", device().wifiEncryp);
		assertFalse(device().dhcp);

		set = settings(live(1)); // the 1-channel recorder has no Wi-Fi
		row(set, 2);
		AppDriver.settle();
		assertEquals("This device has no Wi-Fi", ShadowToast.getTextOfLatestToast());
		// No activity was started, so for this recorder row 2 only shows the toast.
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
	}

	/**
	 * Opens row 2 and settles, so the WifiConfig fields already hold the device's values when the
	 * caller reads them.
	 */
	private static WifiConfig wifiConfig(DevSettingActivity set) {
		row(set, 2);
		WifiConfig wifi = AppDriver.next(WifiConfig.class);
		AppDriver.settle();
		return wifi;
	}

	/** Picks row i of the hotspot list and returns the password dialog that it opens. */
	private static AlertDialog hotspot(WifiConfig wifi, int i) {
		AppDriver.tap(wifi, R.id.wifihotspot_rl);
		// The hotspot list lives in the latest dialog. Settling lays out its rows, which
		// getChildAt needs.
		ListView hotspots = AppDriver.find(ShadowDialog.getLatestDialog(), ListView.class);
		AppDriver.settle();
		// Checks that both scan results are listed and that Office is second before row i is
		// picked.
		assertEquals(2, hotspots.getCount());
		assertEquals("Office", ((TextView) hotspots.getChildAt(1).findViewById(R.id.ssidtv)).getText().toString());
		hotspots.performItemClick(hotspots.getChildAt(i), i, i);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void passwordRowChangesDevicePasswordUsedForLogin() throws Exception {
		DevSettingActivity set = settings(openLive());
		row(set, 3);
		Dialog dlg = ShadowDialog.getLatestDialog();
		// The password form is found through its first EditText. By child index it holds 0 the
		// warning, 1 the old password, 2 and 3 the new one twice, and 4 a button row whose child 1
		// is OK.
		ViewGroup form = (ViewGroup) AppDriver.find(dlg, EditText.class).getParent();
		TextView warning = (TextView) form.getChildAt(0);
		Button ok = (Button) ((ViewGroup) form.getChildAt(4)).getChildAt(1);
		// The old password is right here and only the confirmation differs, so this is the warning
		// for a mismatched confirmation.
		enter(form, "1234", "5678", "5679");
		ok.performClick();
		assertEquals("新密码不一致", warning.getText().toString());
		// The new passwords match and the old one is wrong, so the warning text changes.
		enter(form, "1111", "5678", "5678");
		ok.performClick();
		assertEquals("原始密码不对", warning.getText().toString());
		assertEquals(View.VISIBLE, warning.getVisibility());
		// Neither refusal reached the device.
		assertEquals("1234", device().password);
		enter(form, "1234", "5678", "5678");
		ok.performClick();
		assertEquals("5678", device().password);
		assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
		// A successful change closes the dialog.
		assertFalse(dlg.isShowing());

		// The account lists the recorder with its new password again, and it logs in with it.
		AppDriver.tap(main, R.id.btn_6);
		AppDriver.login(AppDriver.next(LoginActivity.class), "demo", "demo123");
		main = AppDriver.next(MyEyeMainActivity.class);
		set = settings(live(0));

		// A change that the recorder does not take is reported as failed.
		row(set, 3);
		dlg = ShadowDialog.getLatestDialog();
		form = (ViewGroup) AppDriver.find(dlg, EditText.class).getParent();
		// Disconnecting right before OK makes the device refuse the change. The form then shows
		// the failure, the stored password stays 5678, and the dialog stays open.
		NetSdk.getInstance().onDevDisConnect(AppDriver.SERIAL_4CH);
		enter(form, "5678", "4321", "4321");
		((ViewGroup) form.getChildAt(4)).getChildAt(1).performClick();
		assertEquals("Password change failed", ((TextView) form.getChildAt(0)).getText().toString());
		assertEquals("5678", device().password);
		assertTrue(dlg.isShowing());
	}

	@Test
	public void playbackListsChannelRecordingsPlaysAndStops() throws Exception {
		AppDriver.tap(openLive(), R.id.y_playback);
		RemotePlayBackActivity playback = AppDriver.next(RemotePlayBackActivity.class);
		ListView files = (ListView) playback.findViewById(R.id.file_lv);
		AppDriver.settle();
		assertEquals(2, files.getCount()); // channel 1's two of the recorder's three
		// startsWith is used because the row's text carries more after the file name.
		assertTrue(files.getItemAtPosition(1).toString().startsWith("ch1_20261201_121500.h264"));
		// Picks the second recording, which then plays in the surface view inside play_fl.
		files.performItemClick(files.getChildAt(1), 1, 1);
		AppDriver.settle();
		MySurfaceView video = (MySurfaceView) ((FrameLayout) playback.findViewById(R.id.play_fl)).getChildAt(0);
		TextView state = (TextView) playback.findViewById(R.id.playstate);
		// mplaystatus 2 goes with the state text "playing", and 0 with "Stop" once back is tapped.
		assertEquals(2, video.mplaystatus);
		assertEquals("playing", state.getText().toString());
		AppDriver.screenshot(playback, "playback");
		AppDriver.tap(playback, R.id.back_btn);
		assertEquals(0, video.mplaystatus);
		assertEquals("Stop", state.getText().toString());
		assertTrue(playback.isFinishing());
	}

	/** Logs in and opens the live view of the 4-channel recorder. */
	private WindowViewDlg openLive() {
		AppDriver.login(AppDriver.openLogin(), "demo", "demo123");
		main = AppDriver.next(MyEyeMainActivity.class);
		return live(0);
	}

	/** Taps the device row of the main screen and waits for its live view. */
	private WindowViewDlg live(int i) {
		return AppDriver.openDevice(main, i);
	}

	private static DevSettingActivity settings(WindowViewDlg live) {
		// otherfucs is the live view's button that opens the settings screen.
		AppDriver.tap(live, R.id.otherfucs);
		DevSettingActivity set = AppDriver.next(DevSettingActivity.class);
		AppDriver.settle();
		return set;
	}

	/**
	 * Clicks the child view at position i. This matches position i only while the list is scrolled
	 * to its top and the row is laid out.
	 */
	private static void row(DevSettingActivity set, int i) {
		ListView lv = (ListView) set.findViewById(R.id.set_lv);
		lv.performItemClick(lv.getChildAt(i), i, i);
	}

	/**
	 * Reads the alarm switch's icon from row 0 of the settings list.
	 */
	private static int alarmIcon(DevSettingActivity set) {
		return icon(((ListView) set.findViewById(R.id.set_lv)).getChildAt(0).findViewById(R.id.image));
	}

	private static int icon(View image) {
		// Robolectric's shadow reports the resource id that the drawable was created from, so the
		// test can compare it with R.drawable constants.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private static NetSdk.Device device() {
		return NetSdk.getInstance().getDevice(AppDriver.SERIAL_4CH);
	}

	private static ScanResult scan(String ssid, String capabilities) {
		// Both scan results get the same signal level of -50 and differ only in name and
		// capabilities.
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.capabilities = capabilities;
		r.level = -50;
		return r;
	}

	/**
	 * Fills the old, new and confirmation fields by their child index in the form.
	 */
	private static void enter(ViewGroup form, String old, String new1, String new2) {
		((EditText) form.getChildAt(1)).setText(old);
		((EditText) form.getChildAt(2)).setText(new1);
		((EditText) form.getChildAt(3)).setText(new2);
	}
}
