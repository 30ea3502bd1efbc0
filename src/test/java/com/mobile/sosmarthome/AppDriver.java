package com.mobile.sosmarthome;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mobile.sosmarthome.activity.GuideActivity;
import com.mobile.sosmarthome.activity.LoginActivity;
import com.mobile.sosmarthome.activity.MyEyeMainActivity;
import com.mobile.sosmarthome.activity.WindowViewDlg;
import com.mobile.sosmarthome.db.DBHelper;
import com.mobile.sosmarthome.jni.EphemeralData;
import com.mobile.sosmarthome.other.FileUpdate;
import com.mobile.sosmarthome.service.MusicService;
import com.mobile.sosmarthome.service.PushService;
import com.mobile.sosmarthome.utils.MyWindowManager;
import com.xm.NetSdk;
import com.xm.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Does the phone's part for the tests: a fresh process, the services that the system would bind,
 * taps and typing, waiting for the app's worker threads, and screenshots.
 */
public final class AppDriver {
	public static final String SERIAL_4CH = "SN00000000000001";
	public static final String SERIAL_1CH = "SN00000000000002";

	private AppDriver() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Forgets the process-wide singletons, as a new process would, and makes bound services bindable. */
	public static void newProcess() throws Exception {
		for (Class<?> c : new Class<?>[] { NetSdk.class, EphemeralData.class, DBHelper.class, FileUpdate.class,
				UserInfo.class }) {
			setStatic(c, "instance", null);
		}
		setStatic(MyWindowManager.class, "bigWindow", null);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		bindable(MusicService.class);
		bindable(PushService.class);
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The system creates a bound service on bindService; Robolectric needs to be handed it. */
	public static <T extends Service> T bindable(Class<T> cls) {
		T service = Robolectric.buildService(cls).create().get();
		Intent it = new Intent(app(), cls);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(it, new ComponentName(app(), cls),
				service.onBind(it));
		return service;
	}

	/** Runs the main looper until cond holds, letting the app's worker threads go on meanwhile. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Lets queued work and short worker tasks run. */
	public static void settle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that the app started last, as the system would; fails when there is none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> cls) {
		Intent it = null;
		long end = System.currentTimeMillis() + 15000;
		while (it == null && System.currentTimeMillis() < end) {
			waitFor(() -> true);
			it = shadowOf(app()).getNextStartedActivity();
		}
		assertNotNull("no activity started", it);
		if (!it.getComponent().getClassName().equals(cls.getName())) {
			fail("started " + it.getComponent().getClassName() + ", not " + cls.getName());
		}
		return start(cls, it);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
	}

	/** From the guide to the login screen, then a login with the stand-in cloud's address typed in. */
	public static LoginActivity openLogin() {
		GuideActivity guide = start(GuideActivity.class);
		tap(guide, R.id.jumpbtn);
		return next(LoginActivity.class);
	}

	public static void login(LoginActivity login, String user, String password) {
		tap(login, R.id.senior);
		type(login, R.id.serverip, "127.0.0.1");
		type(login, R.id.serverport, "15010");
		type(login, R.id.username, user);
		type(login, R.id.passwd, password);
		tap(login, R.id.login_btn);
	}

	/** Taps row i of the main screen's device list and returns the live view that it opens. */
	public static WindowViewDlg openDevice(MyEyeMainActivity main, int i) {
		ListView lv = (ListView) main.findViewById(R.id.dev_lv);
		settle();
		lv.performItemClick(lv.getChildAt(i), i, i);
		WindowViewDlg live = next(WindowViewDlg.class);
		settle();
		return live;
	}

	/** The first view of the class in the dialog's window. */
	public static <T extends View> T find(Dialog dialog, Class<T> cls) {
		return find((ViewGroup) dialog.getWindow().getDecorView(), cls);
	}

	private static <T extends View> T find(ViewGroup group, Class<T> cls) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			T found = cls.isInstance(v) ? cls.cast(v) : v instanceof ViewGroup ? find((ViewGroup) v, cls) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Writes the activity's screen to target/NAME.png. */
	public static void screenshot(Activity a, String name) throws Exception {
		View screen = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
