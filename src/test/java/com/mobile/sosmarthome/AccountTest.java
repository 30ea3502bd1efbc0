/*
 * Drives the login, register and change-password screens through Robolectric. Each test starts
 * from a fresh process via AppDriver.newProcess and reaches the login screen from the guide.
 * Helpers fill the login form, wait for toasts, and hand each finished screen's result back to
 * login, because the activities are built one by one rather than by a real task stack. The tests
 * check several things. Each bad field yields its own toast while the screen stays open. A good
 * login finishes login and opens the main screen with logintype 1. The server address and the
 * auto-login box carry over to the next process through the "userInfo" preferences.
 */
package com.mobile.sosmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mobile.sosmarthome.activity.LoginActivity;
import com.mobile.sosmarthome.activity.ModifypwdActivity;
import com.mobile.sosmarthome.activity.MyEyeMainActivity;
import com.mobile.sosmarthome.activity.RegitsterActivity;
import com.mobile.sosmarthome.jni.EphemeralData;
import com.xm.DevInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The account screens, each reached from the guide, on the stand-in's cloud. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	/**
	 * Runs before every test, so no login, device list or open window from one test reaches the
	 * next.
	 */
	@Before
	public void setUp() throws Exception {
		AppDriver.newProcess();
	}

	/** Waits for a toast with this text, then forgets the toasts shown so far. */
	private static void toast(String text) {
		// Waiting, not a single check, lets toasts posted after a worker thread's reply arrive in
		// time. The reset means a later call for the same text needs a new toast rather than
		// matching this one.
		AppDriver.waitFor(() -> ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Fills the form (server shown by the senior button) and taps login. */
	private static void login(LoginActivity login, String user, String password, String port) {
		// The server fields start hidden and senior toggles them. Tapping it without this check
		// would hide them again on a second login from the same screen.
		if (login.findViewById(R.id.serverip).getVisibility() != View.VISIBLE) {
			AppDriver.tap(login, R.id.senior);
		}
		AppDriver.type(login, R.id.serverip, "127.0.0.1");
		AppDriver.type(login, R.id.serverport, port);
		AppDriver.type(login, R.id.username, user);
		AppDriver.type(login, R.id.passwd, password);
		AppDriver.tap(login, R.id.login_btn);
		// Lets the login's worker reply and the handlers it posts run before the caller looks for
		// toasts or a started activity.
		AppDriver.settle();
	}

	/**
	 * The tests below expect 1 after a real login and 0 after the try button. The default of -1
	 * makes a missing extra fail the comparison.
	 */
	private static MyEyeMainActivity mainOpened(int logintype) {
		MyEyeMainActivity main = AppDriver.next(MyEyeMainActivity.class);
		assertEquals(logintype, main.getIntent().getIntExtra("logintype", -1));
		return main;
	}

	/** Hands the result of a screen opened for a result back to the login screen. */
	private static void result(LoginActivity login, Activity opened) {
		// Waits until the opened screen has called finish, so its result code and intent are set,
		// then delivers them to login as the system would.
		AppDriver.waitFor(opened::isFinishing);
		shadowOf(login).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(),
				shadowOf(opened).getResultIntent());
	}

	@Test
	public void loginChecksNameAndPasswordThenListsTheAccountsDevices() throws Exception {
		LoginActivity login = AppDriver.openLogin();
		AppDriver.screenshot(login, "login");
		login(login, "", "demo123", "15010");
		toast("User name must not be empty");
		// The empty name is refused before any alert dialog is left showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		login(login, "demo", "", "15010");
		toast("Password must not be empty");
		// An unknown account and a bad password each get their own toast, and the login screen
		// stays open after both.
		login(login, "nobody", "demo123", "15010");
		toast("User does not exist");
		login(login, "demo", "wrong", "15010");
		toast("Wrong password");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(login.isFinishing());

		// A good login finishes the login screen and loads the account's two devices into
		// EphemeralData, with the four-channel recorder first.
		login(login, "demo", "demo123", "15010");
		mainOpened(1);
		assertTrue(login.isFinishing());
		DevInfo first = EphemeralData.getInstance(login).mDevInfoList.get(0);
		assertEquals(AppDriver.SERIAL_4CH, first.SerialNumber);
		// Device names are held as GBK bytes, so they are decoded with that charset before
		// comparing.
		assertEquals("Front door", new String(first.DevName, "GBK"));
		assertEquals(2, EphemeralData.getInstance(login).mDevInfoList.size());
	}

	@Test
	public void seniorShowsTheServerFieldsWhoseSavedValuesAreUsed() {
		LoginActivity login = AppDriver.openLogin();
		// Both server fields start GONE; one tap on senior shows ip and port, a second tap hides
		// them again.
		assertEquals(View.GONE, login.findViewById(R.id.serverport).getVisibility());
		AppDriver.tap(login, R.id.senior);
		assertEquals(View.VISIBLE, login.findViewById(R.id.serverip).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.serverport).getVisibility());
		AppDriver.tap(login, R.id.senior);
		assertEquals(View.GONE, login.findViewById(R.id.serverip).getVisibility());

		// Port 15011 fails to log in, yet the typed ip and port are already saved under userInfo.
		// The right port afterwards logs in.
		login(login, "demo", "demo123", "15011");
		toast("Login failed");
		SharedPreferences prefs = login.getSharedPreferences("userInfo", 0);
		assertEquals("127.0.0.1", prefs.getString("ServerIp", null));
		assertEquals("15011", prefs.getString("ServerPort", null));
		login(login, "demo", "demo123", "15010");
		mainOpened(1);
	}

	/** Runs the clock on until the app opens a screen or shows the toast, as a second-late auto-login does. */
	private static void autoLogin(String toast) {
		// Each round moves the main looper clock on by 250 ms, so a login posted with a one-second
		// delay fires after about four rounds. With toast null, the wait ends on any started
		// activity instead.
		AppDriver.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return toast == null ? shadowOf(AppDriver.app()).peekNextStartedActivity() != null
					: ShadowToast.showedToast(toast);
		});
		ShadowToast.reset();
	}

	private static CheckBox box(LoginActivity login) {
		return (CheckBox) login.findViewById(R.id.auto_login);
	}

	@Test
	public void autoLoginBoxIsSavedWithEachLoginAndEveryFailedAutoLoginShowsTheForm() throws Exception {
		LoginActivity login = AppDriver.openLogin();
		SharedPreferences prefs = login.getSharedPreferences("userInfo", 0);
		// Each click saves the box's state under remember_pwds at once, before any login. The
		// third click leaves it ticked for the loop below.
		box(login).performClick();
		assertTrue(prefs.getBoolean("remember_pwds", false));
		box(login).performClick();
		assertFalse(prefs.getBoolean("remember_pwds", true));
		box(login).performClick();

		// Ticked: the next start hides the saved form while it logs in; each failure shows it again.
		String[][] failures = { { "demo123", "15011", "Login failed" }, { "", "15010", "Password must not be empty" },
				{ "wrong", "15010", "Wrong password" } };
		// Each row holds a password, a port and the toast its failure shows. After the failed
		// login, a new process reopens login. It expects the form hidden behind a showing dialog,
		// with every saved field filled back in and the box ticked. Then it runs the delayed
		// auto-login until the same toast appears and the form is visible again.
		for (String[] f : failures) {
			login(login, "demo", f[0], f[1]);
			toast(f[2]);
			AppDriver.newProcess();
			login = AppDriver.openLogin();
			assertEquals(View.GONE, login.findViewById(R.id.login_rl).getVisibility());
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertEquals("demo", text(login, R.id.username));
			assertEquals(f[0], text(login, R.id.passwd));
			assertEquals("127.0.0.1", text(login, R.id.serverip));
			assertEquals(f[1], text(login, R.id.serverport));
			assertTrue(box(login).isChecked());
			autoLogin(f[2]);
			assertEquals(View.VISIBLE, login.findViewById(R.id.login_rl).getVisibility());
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}

		// Unticked before the login: the next start shows the form and waits for a tap.
		box(login).performClick();
		// With remember_pwds saved as false, three idle seconds in the next process start nothing,
		// and the form stays visible with the box clear.
		login(login, "demo", "demo123", "15010");
		mainOpened(1);
		AppDriver.newProcess();
		login = AppDriver.openLogin();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		AppDriver.settle();
		assertNull(shadowOf(AppDriver.app()).peekNextStartedActivity());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_rl).getVisibility());
		assertFalse(box(login).isChecked());

		// Ticked again, the next start logs in by itself and reaches the main screen with both
		// devices loaded.
		box(login).performClick();
		login(login, "demo", "demo123", "15010");
		mainOpened(1);
		AppDriver.newProcess();
		login = AppDriver.openLogin();
		autoLogin(null);
		mainOpened(1);
		assertEquals(2, EphemeralData.getInstance(login).mDevInfoList.size());
	}

	@Test
	public void tryOpensTheMainScreenWithoutLoggingIn() {
		LoginActivity login = AppDriver.openLogin();
		// The try button finishes login, leaves the device list empty and opens the main screen
		// with logintype 0.
		AppDriver.tap(login, R.id.try_btn);
		assertTrue(login.isFinishing());
		assertTrue(EphemeralData.getInstance(login).mDevInfoList.isEmpty());
		mainOpened(0);
	}

	@Test
	public void registerChecksItsFieldsAndTheNewAccountLogsIn() throws Exception {
		LoginActivity login = AppDriver.openLogin();
		// The rules are hit in order: empty name, empty password, then a confirm that differs only
		// in case. Last comes a name already taken, and the screen stays open after every refusal.
		AppDriver.tap(login, R.id.regitsterbtn);
		RegitsterActivity reg = AppDriver.next(RegitsterActivity.class);
		AppDriver.screenshot(reg, "register");
		AppDriver.type(reg, R.id.passwd, "secret");
		AppDriver.type(reg, R.id.surepwd, "secret");
		AppDriver.tap(reg, R.id.ok_btn);
		toast("User name must not be empty");
		AppDriver.type(reg, R.id.username, "demo");
		AppDriver.type(reg, R.id.passwd, "");
		AppDriver.tap(reg, R.id.ok_btn);
		toast("Password must not be empty");
		AppDriver.type(reg, R.id.passwd, "secret");
		AppDriver.type(reg, R.id.surepwd, "secreT");
		AppDriver.tap(reg, R.id.ok_btn);
		toast("The passwords do not match");
		AppDriver.type(reg, R.id.surepwd, "secret");
		AppDriver.tap(reg, R.id.ok_btn);
		toast("This user name is already taken");
		assertFalse(reg.isFinishing());

		// A free name registers and the screen finishes with RESULT_OK. Login puts the returned
		// name into its user field, and the new account then logs in.
		AppDriver.type(reg, R.id.username, "alice");
		AppDriver.tap(reg, R.id.ok_btn);
		toast("Registration succeeded");
		result(login, reg);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals("alice", text(login, R.id.username));
		login(login, "alice", "secret", "15010");
		mainOpened(1);
	}

	@Test
	public void changePasswordChecksItsFieldsAndOnlyTheNewPasswordLogsIn() throws Exception {
		// Back leaves the login form as it was.
		LoginActivity login = AppDriver.openLogin();
		// Back finishes with RESULT_CANCELED, and the user field stays empty.
		AppDriver.tap(login, R.id.modifypwdbtn);
		ModifypwdActivity mod = AppDriver.next(ModifypwdActivity.class);
		AppDriver.tap(mod, R.id.back_btn);
		result(login, mod);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(mod).getResultCode());
		assertEquals("", text(login, R.id.username));

		AppDriver.tap(login, R.id.modifypwdbtn);
		mod = AppDriver.next(ModifypwdActivity.class);
		AppDriver.screenshot(mod, "modifypwd");
		// A missing new password is refused first. The following steps correct one field at a
		// time: a short confirm, an unknown user, then a wrong old password.
		AppDriver.type(mod, R.id.username, "demo");
		AppDriver.type(mod, R.id.oldpasswd, "demo123");
		AppDriver.tap(mod, R.id.ok_btn);
		toast("Password must not be empty");
		AppDriver.type(mod, R.id.newpasswd, "new456");
		AppDriver.type(mod, R.id.surepwd, "new45");
		AppDriver.tap(mod, R.id.ok_btn);
		toast("The passwords do not match");
		AppDriver.type(mod, R.id.surepwd, "new456");
		AppDriver.type(mod, R.id.username, "nobody");
		AppDriver.tap(mod, R.id.ok_btn);
		toast("User does not exist");
		AppDriver.type(mod, R.id.username, "demo");
		AppDriver.type(mod, R.id.oldpasswd, "old");
		AppDriver.tap(mod, R.id.ok_btn);
		toast("Wrong password");
		assertFalse(mod.isFinishing());

		// With every field right, the password changes and login gets the user name back. The old
		// password now fails and only the new one logs in.
		AppDriver.type(mod, R.id.oldpasswd, "demo123");
		AppDriver.tap(mod, R.id.ok_btn);
		toast("Password changed");
		result(login, mod);
		assertEquals("demo", text(login, R.id.username));
		login(login, "demo", "demo123", "15010");
		toast("Wrong password");
		login(login, "demo", "new456", "15010");
		mainOpened(1);
	}

	@Test
	public void backOnceShowsTheHintAndTwiceClosesTheLoginScreen() {
		LoginActivity login = AppDriver.openLogin();
		// Only ACTION_DOWN is sent. The first press shows the hint and keeps the screen; the
		// second finishes it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		login.dispatchKeyEvent(back);
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		login.dispatchKeyEvent(back);
		assertTrue(login.isFinishing());
	}
}
