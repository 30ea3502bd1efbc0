/*
 * Reaches the main screen through the login screen's "try" button and drives its pages: settings
 * with the no-disturb and bell screens, pictures, videos and help. What the screens save is read
 * back from the "my_pref" preferences. Media files are written into MyPath's folders before a page
 * opens, so its list picks them up. Helpers settle layout before touching list rows, and shot
 * renders a single view, such as a dialog's decor, to a PNG.
 */
package com.mobile.sosmarthome;

import static com.mobile.sosmarthome.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mobile.numberpicker.NumberPicker;
import com.mobile.sosmarthome.activity.DetailActivity;
import com.mobile.sosmarthome.activity.HelpActivity;
import com.mobile.sosmarthome.activity.LoginActivity;
import com.mobile.sosmarthome.activity.MyEyeMainActivity;
import com.mobile.sosmarthome.devsetting.NodisturbConfig;
import com.mobile.sosmarthome.utils.MyPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;

/** The settings page with its no-disturb and bell screens, the picture, video and help pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsPagesTest {
	/**
	 * Set by open; every test calls open before using it.
	 */
	private MyEyeMainActivity main;

	@Before
	public void setUp() throws Exception {
		newProcess();
	}

	/** The main screen, reached with "try it" on the login screen; then the page of the menu button. */
	private void open(int btn) {
		LoginActivity login = openLogin();
		tap(login, R.id.try_btn);
		main = next(MyEyeMainActivity.class);
		tap(main, btn);
		settle();
	}

	private ListView list(int id) {
		// Settles first so the rows exist when the list is returned.
		settle();
		return (ListView) main.findViewById(id);
	}

	private static void click(ListView lv, int pos) {
		settle();
		// Settles again, since an earlier action may have changed the rows; it then passes row
		// pos's view, position and id as a real tap would.
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void shot(View v, String name) throws Exception {
		settle();
		// The view must have been laid out: a zero width or height makes Bitmap.createBitmap
		// throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// The path is relative, so the PNG lands under target in the working directory of the test
		// run.
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void settingsRowsAboutAndExit() throws Exception {
		open(R.id.btn_4);
		ListView set = list(R.id.set_lv);
		assertEquals(3, set.getCount());
		assertEquals("Do not disturb", text(set.getChildAt(0), R.id.item));
		assertEquals("Alarm bell", text(set.getChildAt(1), R.id.item));
		assertEquals("About", text(set.getChildAt(2), R.id.item));
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		// The About row shows the package's versionName with a leading "V".
		assertEquals("V" + version, text(set.getChildAt(2), R.id.content));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification with id 7 is posted so the test can see that exit clears it.
		nm.notify(7, new Notification());
		int[] exit = { -1 };
		System.setSecurityManager(new SecurityManager() { // the process would end here
			// Every other permission check is let through, so only exit is blocked.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The status is recorded and the exit is refused by throwing, which keeps the test
				// JVM running.
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			tap(main, R.id.exit);
		} catch (SecurityException e) {
			// the app ended
		} finally {
			// Restores the JVM's default so later code can exit normally.
			System.setSecurityManager(null);
		}
		assertEquals(0, exit[0]);
		// Exit left no notification behind.
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void noDisturbChangesAreSavedAndShownAgain() throws Exception {
		open(R.id.btn_4);
		ListView set = list(R.id.set_lv);
		click(set, 0);
		NodisturbConfig cfg = next(NodisturbConfig.class);
		tap(cfg, R.id.open_iv);
		// day3 is saved under the wed_ keys and day7 under the sun_ keys; the time is stored
		// zero-padded, so 7:05 becomes "07:05".
		tap(cfg, R.id.day3_start);
		TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tp.updateTime(7, 5);
		tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tap(cfg, R.id.day7_end);
		tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tp.updateTime(23, 30);
		tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SharedPreferences pref = main.getSharedPreferences("my_pref", Activity.MODE_PRIVATE);
		// Switch and times are already saved before OK is tapped.
		assertTrue(pref.getBoolean("disturb", false));
		assertEquals("07:05", pref.getString("wed_start", null));
		assertEquals("23:30", pref.getString("sun_end", null));
		tap(cfg, R.id.ok);
		assertTrue(cfg.isFinishing());
		click(set, 0);
		cfg = next(NodisturbConfig.class);
		assertEquals("07:05", ((TextView) cfg.findViewById(R.id.day3_start)).getText().toString());
		assertEquals("23:30", ((TextView) cfg.findViewById(R.id.day7_end)).getText().toString());
		ImageView sw = (ImageView) cfg.findViewById(R.id.open_iv);
		// The reopened switch shows the autologin_on drawable, matching the saved "disturb" flag.
		assertEquals(R.drawable.autologin_on, shadowOf(sw.getDrawable()).getCreatedFromResId());
		screenshot(cfg, "nodisturb");
	}

	@Test
	public void bellDialogSavesRingTimeOnOkOnly() throws Exception {
		open(R.id.btn_4);
		ListView set = list(R.id.set_lv);
		click(set, 1);
		Dialog bell = ShadowDialog.getLatestDialog();
		// With nothing saved, the dialog shows the default bell and 10 seconds.
		assertEquals("Bell:Default alarm bell", text(bell.getWindow().getDecorView(), R.id.ring));
		assertEquals("Ring time:10s", text(bell.getWindow().getDecorView(), R.id.time));
		shot(bell.getWindow().getDecorView(), "bell");
		SharedPreferences pref = main.getSharedPreferences("my_pref", Activity.MODE_PRIVATE);
		// Pass 0 ends with cancel and pass 1 with OK, with the same 45-second, non-looping choice
		// both times.
		for (int i = 0; i < 2; i++) {
			bell.findViewById(R.id.time).performClick();
			Dialog time = ShadowDialog.getLatestDialog();
			NumberPicker np = (NumberPicker) time.findViewById(R.id.numberPicker);
			assertEquals(10, np.getMinValue());
			assertEquals(60, np.getMaxValue());
			np.setValue(45); // the user turns the wheel
			// setValue does not call the change listener, so the listener is called by hand with
			// old 10 and new 45.
			shadowOf(np).getOnValueChangeListener().onValueChange(np, 10, 45);
			((CheckBox) time.findViewById(R.id.infinite_loop_cb)).setChecked(false);
			shot(time.getWindow().getDecorView(), "ringtime");
			time.findViewById(i == 0 ? R.id.cancel_btn : R.id.ok_btn).performClick();
			assertFalse(time.isShowing());
			// Cancel saves nothing, so pass 0 reads the defaults, 10 and true. OK saves 45 and
			// false.
			assertEquals(i == 0 ? 10 : 45, pref.getInt("time", 10));
			assertEquals(i == 0, pref.getBoolean("infinite_loop", true));
		}
		// The open bell dialog's time text is refreshed after OK.
		assertEquals("Ring time:45s", text(bell.getWindow().getDecorView(), R.id.time));
		click(set, 1); // opened again: shows what was saved
		bell = ShadowDialog.getLatestDialog();
		assertEquals("Ring time:45s", text(bell.getWindow().getDecorView(), R.id.time));
		bell.findViewById(R.id.time).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		// The reopened time dialog starts from the saved values.
		assertFalse(((CheckBox) time.findViewById(R.id.infinite_loop_cb)).isChecked());
		assertEquals(45, ((NumberPicker) time.findViewById(R.id.numberPicker)).getValue());
	}

	private static File file(String dir, String name, boolean jpg) throws Exception {
		new File(dir).mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		if (jpg) {
			// Photos are real 40 by 30 red JPEGs; other files are 64 zero bytes and are not
			// images.
			Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.RED);
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} else {
			out.write(new byte[64]);
		}
		out.close();
		return f;
	}

	private static CheckBox box(ListView lv, int pos) {
		settle();
		return (CheckBox) lv.getChildAt(pos).findViewById(R.id.delete_cb);
	}

	@Test
	public void pictureListOpensEditsAndDeletes() throws Exception {
		String dir = new MyPath().PATH_PHOTO;
		File a = file(dir, "a.jpg", true), b = file(dir, "b.jpg", true);
		file(dir, "c.avi", false);
		open(R.id.btn_3);
		ListView lv = list(R.id.picturelv);
		// The list has three rows. Row 0 is present even when the folder cannot be listed, and
		// rows 1 and 2 are a.jpg and b.jpg; c.avi is not listed.
		assertEquals(3, lv.getCount());
		assertEquals("a.jpg", text(lv.getChildAt(1), R.id.filename));
		assertEquals("b.jpg", text(lv.getChildAt(2), R.id.filename));
		assertNotNull(((ImageView) lv.getChildAt(1).findViewById(R.id.image)).getDrawable());
		screenshot(main, "pictures");
		click(lv, 1);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(a), view.getData());
		assertEquals("image/*", view.getType());

		// The edit button of the pictures page opens the bar and shows every row's box.
		main.findViewById(R.id.layout_3).findViewById(R.id.edit_btn).performClick();
		PopupWindow bar = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(bar.isShowing());
		assertEquals(View.VISIBLE, box(lv, 1).getVisibility());
		box(lv, 2).performClick();
		screenshot(main, "pictures_edit");
		shot(bar.getContentView(), "pictures_bar");
		bar.getContentView().findViewById(R.id.deletebtn).performClick();
		// Only the ticked file b.jpg is deleted, and its row is gone.
		assertFalse(b.exists());
		assertTrue(a.exists());
		assertEquals(2, lv.getCount());
		bar.getContentView().findViewById(R.id.cancelbtn).performClick();
		assertFalse(bar.isShowing());
		// Cancel hides the bar and the boxes.
		assertNotEquals(View.VISIBLE, box(lv, 1).getVisibility());

		// A long press also enters edit mode, without opening the photo.
		longPress(lv, 1);
		assertNull(shadowOf(main).getNextStartedActivity()); // the lifted finger opens no photo
		assertTrue(bar.isShowing());
		assertEquals(View.VISIBLE, box(lv, 1).getVisibility());
		bar.getContentView().findViewById(R.id.selectallbtn).performClick();
		assertTrue(box(lv, 1).isChecked());
		bar.getContentView().findViewById(R.id.deletebtn).performClick();
		assertFalse(a.exists());
		// Only the row that is always there remains.
		assertEquals(1, lv.getCount());
	}

	@Test
	public void videoListOpensAndDeletes() throws Exception {
		String dir = new MyPath().PATH_VIDEO;
		File a = file(dir, "a.avi", false), b = file(dir, "b.avi", false);
		file(dir, "c.jpg", true);
		open(R.id.btn_2);
		ListView lv = list(R.id.videolv);
		// Same layout as the pictures page: a first row, then a.avi and b.avi; c.jpg is not
		// listed.
		assertEquals(3, lv.getCount());
		assertEquals("b.avi", text(lv.getChildAt(2), R.id.filename));
		assertNotNull(((ImageView) lv.getChildAt(2).findViewById(R.id.image)).getDrawable());
		screenshot(main, "videos");
		click(lv, 2);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(b), view.getData());
		assertEquals("video/*", view.getType());

		// The long press shows the selection bar, which the test then takes as the latest popup
		// window.
		longPress(lv, 2);
		assertNull(shadowOf(main).getNextStartedActivity()); // the lifted finger opens no recording
		PopupWindow bar = shadowOf(main.getApplication()).getLatestPopupWindow();
		bar.getContentView().findViewById(R.id.selectallbtn).performClick();
		assertTrue(box(lv, 2).isChecked());
		bar.getContentView().findViewById(R.id.cancelbtn).performClick();
		assertFalse(bar.isShowing());
		assertNotEquals(View.VISIBLE, box(lv, 2).getVisibility());
		assertTrue(a.exists() && b.exists());
		// Opening edit mode again starts with every box unticked.
		main.findViewById(R.id.layout_2).findViewById(R.id.edit_btn).performClick();
		assertFalse(box(lv, 2).isChecked());
		bar.getContentView().findViewById(R.id.selectallbtn).performClick();
		bar.getContentView().findViewById(R.id.deletebtn).performClick();
		assertFalse(a.exists() || b.exists());
		assertEquals(1, lv.getCount());
	}

	/** A finger held on row pos past the long-press time, then lifted. */
	private static void longPress(ListView lv, int pos) {
		View row = lv.getChildAt(pos);
		// The centre of the row, in the list's coordinates, which is what dispatchTouchEvent on
		// the list expects.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idles 200 ms past the long-press timeout so the long press fires before the finger is
		// lifted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		// Same down time t, so the lift ends the gesture that began with the down.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	@Test
	public void pictureAndVideoPagesOpenEmptyWhenTheirFolderCannotBeListed() throws Exception {
		MyPath path = new MyPath();
		for (String dir : new String[] { path.PATH_PHOTO, path.PATH_VIDEO }) {
			File f = new File(dir);
			file(f.getParent(), f.getName(), false); // a file where the folder belongs: it lists as null
		}
		open(R.id.btn_3);
		// Each list still shows its single fixed row when its folder is a file.
		assertEquals(1, list(R.id.picturelv).getCount());
		tap(main, R.id.btn_2);
		assertEquals(1, list(R.id.videolv).getCount());
	}

	@Test
	public void helpTopicsOpenTheirDetail() throws Exception {
		open(R.id.btn_7);
		// ids, tags and texts are paired by index: tapping ids[i] opens a detail titled tags[i]
		// that shows texts[i].
		int[] ids = { R.id.declare, R.id.monitor, R.id.feature, R.id.device, R.id.file };
		String[] tags = { "declare", "monitor", "feature", "device", "file" };
		int[] texts = { R.string.help_declare, R.string.help_monitor, R.string.help_feature, R.string.help_device,
				R.string.help_file };
		HelpActivity help = start(HelpActivity.class);
		// The topics are checked twice, first on the help page embedded in the main screen and
		// then on the standalone HelpActivity.
		for (Activity screen : new Activity[] { main, help }) {
			for (int i = 0; i < ids.length; i++) {
				tap(screen, ids[i]);
				DetailActivity detail = next(DetailActivity.class);
				assertEquals(tags[i], ((TextView) detail.findViewById(R.id.title)).getText().toString());
				assertEquals(main.getString(texts[i]), ((TextView) detail.findViewById(R.id.content)).getText().toString());
				if (i == 0) {
					screenshot(detail, "detail");
				}
				// Back finishes the detail before the next topic is tapped.
				tap(detail, R.id.back);
				assertTrue(detail.isFinishing());
			}
		}
		screenshot(help, "help");
		tap(help, R.id.back);
		assertTrue(help.isFinishing());
	}
}
