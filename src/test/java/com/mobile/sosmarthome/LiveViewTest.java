/*
 * Exercises the live view of the 4-channel recorder: its opening states, split layouts and paging,
 * stop and reopen, stream switching, PTZ commands, capture, recording, sound and intercom, full
 * screen, double tap, and the hand-off to settings and playback. openLive logs in, can visit main
 * menu pages first so their lists exist to be counted, and returns only once channel 1 plays. A
 * lifecycle callback that it registers records every text of the state line into states. Tests
 * read the MySurfaceView windows directly: mplaystatus 2 goes with the playing text and 0 with
 * stop, and page climbs from a window to the grid page that holds it.
 */
package com.mobile.sosmarthome;

import static com.mobile.sosmarthome.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.sosmarthome.activity.DevSettingActivity;
import com.mobile.sosmarthome.activity.MyEyeMainActivity;
import com.mobile.sosmarthome.activity.RemotePlayBackActivity;
import com.mobile.sosmarthome.activity.WindowViewDlg;
import com.mobile.sosmarthome.config.Config;
import com.mobile.sosmarthome.jni.EphemeralData;
import com.mobile.sosmarthome.service.MusicService;
import com.mobile.sosmarthome.utils.MyPath;
import com.xm.ChnInfo;
import com.xm.NetSdk;
import com.xm.audio.VoiceIntercom;
import com.xm.video.MySurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The live view of the 4-channel recorder: WindowViewDlg with its windows (MyWindowViews). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {
	/**
	 * The main screen of the login done by openLive. The capture and record tests read its picture
	 * and video lists.
	 */
	private MyEyeMainActivity main;
	/** Every text that the live view's state line showed, from its creation on. */
	private final List<String> states = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		newProcess();
	}

	/** Logs in, opens the given main menu pages, taps the first device and waits for channel 1 to play. */
	private WindowViewDlg openLive(int... pages) {
		app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			// onActivityPostCreated runs after the activity's onCreate, so the state view exists.
			// Its first text is stored before the watcher starts adding each later change.
			public void onActivityPostCreated(Activity a, Bundle b) {
				if (a instanceof WindowViewDlg) {
					TextView tv = a.findViewById(R.id.playstate);
					states.add(tv.getText().toString());
					tv.addTextChangedListener(new TextWatcher() {
						public void beforeTextChanged(CharSequence s, int st, int c, int after) {
						}

						public void onTextChanged(CharSequence s, int st, int before, int c) {
						}

						public void afterTextChanged(Editable s) {
							states.add(s.toString());
						}
					});
				}
			}

			public void onActivityCreated(Activity a, Bundle b) {
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
		login(openLogin(), "demo", "demo123");
		main = next(MyEyeMainActivity.class);
		// Each page is an index into Config.btn_id. The device list is tapped last, so openDevice
		// finds the device rows.
		for (int page : pages) {
			tap(main, Config.btn_id[page]);
		}
		tap(main, Config.btn_id[Config.MAINMENU.MAIN_MENU_DEVICELIST_FLAG]);
		WindowViewDlg w = openDevice(main, 0);
		// Waits for both the play status and the final text, because the state line goes through
		// opening and opened before it shows playing.
		waitFor(() -> w.wndViews.views[0].mplaystatus == 2 && w.playstate_tv.getText().toString()
				.equals(state(w, 1, R.string.playing)));
		return w;
	}

	private static String state(Activity a, int channel, int res) {
		// Builds the state line's text: the channel string, a colon, the channel number, a space,
		// then the given state string.
		return a.getString(R.string.channel) + ":" + channel + " " + a.getString(res);
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.wndno_title)).getText().toString();
	}

	private static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps a button that stops and reopens channels, and waits until the wait spinner goes. */
	private static void reopen(Activity a, int id) {
		tap(a, id);
		// The latest dialog right after the tap must be the wait spinner and showing. waitFor then
		// polls until it is hidden.
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		waitFor(() -> !spinner.isShowing());
	}

	private static boolean playing(MySurfaceView[] v, int... states) {
		// Compares only the first states.length windows. For example, playing(v, 2, 0, 0, 0)
		// checks v[0] to v[3] and ignores the rest.
		for (int i = 0; i < states.length; i++) {
			if (v[i].mplaystatus != states[i]) {
				return false;
			}
		}
		return true;
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A single-pointer event whose down time equals its event time and whose meta state is 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A finger tap at the window's centre; the second one, when asked for, makes it a double tap. */
	private static void tapWindow(View v, boolean twice) {
		for (int i = 0; i < (twice ? 2 : 1); i++) {
			touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
			touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
			// Taps of a double tap are 100 ms apart and a single tap waits 400 ms. The closing 400
			// ms lets any posted handling of the tap run before the caller checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(twice ? 100 : 400));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** What the system does for a configuration change that the activity handles itself. */
	private static void rotate(Activity a, int orientation) {
		// Copies the current configuration and changes only its orientation, then calls
		// onConfigurationChanged directly on the activity.
		Configuration c = new Configuration(a.getResources().getConfiguration());
		c.orientation = orientation;
		a.getResources().updateConfiguration(c, a.getResources().getDisplayMetrics());
		a.onConfigurationChanged(c);
	}

	private static File[] files(String dir, String ext) {
		// listFiles returns null for a missing folder. That becomes an empty array, so a folder
		// that doesn't exist counts as zero files.
		File[] f = new File(dir).listFiles((d, name) -> name.endsWith(ext));
		return f == null ? new File[0] : f;
	}

	private static int rows(View page) {
		// A page's children are its rows, so the count is the number of rows in the grid.
		return ((ViewGroup) page).getChildCount();
	}

	private static View page(View window) {
		// A window's parent is its row and the row's parent is the page. A window taken out of the
		// grid has no parent and gives null.
		return window.getParent() == null ? null : (View) window.getParent().getParent();
	}

	@Test
	public void openPlaysChannelOneWithOpeningOpenedPlayingStates() throws Exception {
		WindowViewDlg w = openLive();
		// Each state appears exactly once and in this order from creation on.
		assertEquals(Arrays.asList(state(w, 1, R.string.opening_channel), state(w, 1, R.string.open_channel_s),
				state(w, 1, R.string.playing)), states);
		assertEquals("1", title(w));
		screenshot(w, "live_open");
	}

	@Test
	public void splitButtonsRebuildTheGridAndOpenTheFirstPageAndSwipingOpensTheNext() throws Exception {
		WindowViewDlg w = openLive();
		MySurfaceView[] v = w.wndViews.views;
		// Each split button paired with its rows per side: sixteen windows give 4 by 4, nine give
		// 3 by 3, four give 2 by 2.
		int[][] splits = { { R.id.wnd_sixteen, 4 }, { R.id.wnd_nine, 3 }, { R.id.wnd_four, 2 } };
		for (int[] s : splits) {
			reopen(w, s[0]);
			assertEquals(s[1], rows(page(v[0])));
			// The first and the last window of the grid, for example v[15] for sixteen, share one
			// page, so the whole grid sits on the first page.
			assertSame(page(v[0]), page(v[s[1] * s[1] - 1]));
			// The title names the window range, "1-16" for the sixteen split.
			assertEquals("1-" + s[1] * s[1], title(w));
			assertTrue(playing(v, 2, 2, 2, 2));
		}
		screenshot(w, "live_four");
		reopen(w, R.id.wnd_one);
		// With one window per page there is one page per channel, four in all, and only channel 1
		// plays at first.
		assertEquals(1, rows(page(v[0])));
		assertEquals(4, w.wndViews.getAdapter().getCount());
		assertEquals("1", title(w));
		assertTrue(playing(v, 2, 0, 0, 0));
		w.wndViews.setCurrentItem(2); // where a swipe to the third page ends
		assertEquals("3", title(w));
		// Moving to the third page stops channel 1 and opens channel 3.
		waitFor(() -> playing(v, 0, 0, 2, 0));
		reopen(w, R.id.wnd_four); // from the third of four pages to a single one
		assertEquals(1, w.wndViews.getAdapter().getCount());
		waitFor(() -> playing(v, 2, 2, 2, 2));
	}

	@Test
	public void stopHaltsTheWindowWithItsRecordingAndSoundAndItsPlayButtonReopens() throws Exception {
		WindowViewDlg w = openLive();
		MySurfaceView v = w.wndViews.views[0];
		tap(w, R.id.audio);
		tap(w, R.id.record_ll);
		// Sound and recording are both on before stop, and record state 3 goes with recording.
		assertEquals(3, v.getRecordState());
		tap(w, R.id.stop);
		// Stop ends playback and also ends recording, which becomes state 5, and sound, which
		// becomes 0. The icons return to their unselected drawables.
		assertEquals(0, v.mplaystatus);
		assertEquals(5, v.getRecordState());
		assertEquals(0, v.getAudioState());
		assertEquals(R.drawable.record_sel, icon(w, R.id.record_iv));
		assertEquals(R.drawable.audio_sel, icon(w, R.id.audio));
		assertEquals(state(w, 1, R.string.stop), w.playstate_tv.getText().toString());
		settle();
		screenshot(w, "live_stopped");
		// A single tap on a stopped window opens it again.
		tapWindow(v, false);
		waitFor(() -> v.mplaystatus == 2);
	}

	@Test
	public void streamButtonTogglesMainAndSubStreamAndReopensThePage() {
		WindowViewDlg w = openLive();
		ChnInfo chn = EphemeralData.getInstance(w).mDevInfoList.get(0).ChnInfoList.get(0);
		// Channel 1 starts on stream 1, which shows the sub_stream icon.
		assertEquals(1, chn.nStream);
		assertEquals(R.drawable.sub_stream, icon(w, R.id.stream));
		// Each press flips the stream, 1 to 0 for main and then back to 1. The channel reopens
		// each time, so Playhandle changes.
		for (int stream : new int[] { 0, 1 }) {
			long handle = chn.Playhandle;
			reopen(w, R.id.stream);
			assertEquals(stream == 0 ? R.drawable.main_stream : R.drawable.sub_stream, icon(w, R.id.stream));
			assertEquals(stream, chn.nStream);
			assertNotEquals(handle, chn.Playhandle);
			assertEquals(2, w.wndViews.views[0].mplaystatus);
		}
		// On a later page the stream button reopens that page.
		MySurfaceView[] v = w.wndViews.views;
		w.wndViews.setCurrentItem(1); // where a swipe to the second page ends
		// Also waits for the page change's spinner to go, so the stream button's own spinner is
		// the one reopen sees.
		waitFor(() -> playing(v, 0, 2, 0, 0) && !ShadowDialog.getLatestDialog().isShowing());
		reopen(w, R.id.stream);
		assertTrue(playing(v, 0, 2, 0, 0));
		// On the second page the press switches channel 2's stream to 0.
		assertEquals(0, EphemeralData.getInstance(w).mDevInfoList.get(0).ChnInfoList.get(1).nStream);
	}

	@Test
	public void ptzButtonsSendStartThenStopOfTheirCommandToTheDevice() {
		WindowViewDlg w = openLive();
		NetSdk.Device dev = NetSdk.getInstance().getDevice(SERIAL_4CH);
		View panel = w.findViewById(R.id.ptz_rl);
		// The PTZ panel stays hidden until ptz_ll is tapped, and a second tap hides it.
		assertEquals(View.GONE, panel.getVisibility());
		tap(w, R.id.ptz_ll);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Each PTZ button paired with the command number the device must receive. Touching down
		// starts that command and lifting stops the same one.
		int[][] commands = { { R.id.ptz_up, 0 }, { R.id.ptz_down, 1 }, { R.id.ptz_left, 2 }, { R.id.ptz_right, 3 },
				{ R.id.ptz_jian_zoom, 8 }, { R.id.ptz_jia_zoom, 9 }, { R.id.ptz_jia_focus, 10 },
				{ R.id.ptz_jian_focus, 11 }, { R.id.ptz_jia_aperture, 12 }, { R.id.ptz_jian_aperture, 13 },
				{ R.id.ptz_center, 1 } };
		for (int[] c : commands) {
			View b = w.findViewById(c[0]);
			touch(b, MotionEvent.ACTION_DOWN, 1, 1);
			assertEquals(c[1], dev.ptzCommand);
			assertTrue(dev.ptzMoving);
			touch(b, MotionEvent.ACTION_UP, 1, 1);
			assertEquals(c[1], dev.ptzCommand);
			assertFalse(dev.ptzMoving);
		}
		View up = w.findViewById(R.id.ptz_up);
		touch(up, MotionEvent.ACTION_DOWN, 1, 1);
		// Sliding the finger beyond the button's width stops the movement even though it never
		// lifts.
		touch(up, MotionEvent.ACTION_MOVE, up.getWidth() + 50, 1);
		assertFalse("a finger sliding off stops", dev.ptzMoving);
		tap(w, R.id.ptz_ll);
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void captureWritesAJpegShowsItTwoSecondsAndAddsItToThePictureList() throws Exception {
		// Visits the picture page first so that its list exists and its count can be compared.
		WindowViewDlg w = openLive(Config.MAINMENU.MAIN_MENU_PICTURE_FLAG);
		ListView pictures = main.findViewById(R.id.picturelv);
		int count = pictures.getAdapter().getCount();
		String dir = new MyPath().PATH_PHOTO;
		tap(w, R.id.capture_ll);
		// One capture writes exactly one .jpg into the photo folder.
		File[] shots = files(dir, ".jpg");
		assertEquals(1, shots.length);
		try (FileInputStream in = new FileInputStream(shots[0])) {
			// The first two bytes FF D8 are the JPEG start-of-image marker, so the file is a real
			// JPEG.
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
		assertEquals(w.getString(R.string.screenshot_s), ShadowToast.getTextOfLatestToast());
		assertEquals(count + 1, pictures.getAdapter().getCount());
		View shown = w.findViewById(R.id.capture_show);
		// The captured picture is still shown at 1900 ms and hidden by 2000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(View.VISIBLE, shown.getVisibility());
		screenshot(w, "live_capture");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.GONE, shown.getVisibility());
		tap(w, R.id.stop);
		tap(w, R.id.capture_ll);
		// Capturing a stopped window gives the failure toast and writes no second file.
		assertEquals(w.getString(R.string.screenshot_f), ShadowToast.getTextOfLatestToast());
		assertEquals(1, files(dir, ".jpg").length);
	}

	@Test
	public void recordStartsAndStopsIntoTheVideoListAndLeavesTheAlarmAlone() {
		WindowViewDlg w = openLive(Config.MAINMENU.MAIN_MENU_VIDEO_FLAG);
		ListView videos = main.findViewById(R.id.videolv);
		int count = videos.getAdapter().getCount();
		// Raises an alarm before recording, to check that recording neither hides the bell, pauses
		// the music service nor opens a new alert dialog.
		NetSdk.getInstance().onDevAlarm(SERIAL_4CH, 0, 1, 1);
		settle();
		View bell = w.findViewById(R.id.alarm_show);
		assertEquals(View.VISIBLE, bell.getVisibility());
		assertFalse(MusicService.isPause);
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		MySurfaceView v = w.wndViews.views[0];
		String dir = new MyPath().PATH_VIDEO;
		tap(w, R.id.record_ll);
		// Starting to record gives state 3, the recording icon, one .avi in the video folder and
		// one more row in the video list.
		assertEquals(3, v.getRecordState());
		assertEquals(R.drawable.recording, icon(w, R.id.record_iv));
		assertEquals(1, files(dir, ".avi").length);
		assertEquals(count + 1, videos.getAdapter().getCount());
		tap(w, R.id.record_ll);
		assertEquals(5, v.getRecordState());
		assertEquals(R.drawable.record_sel, icon(w, R.id.record_iv));
		settle();
		assertEquals("the bell rings on", View.VISIBLE, bell.getVisibility());
		assertFalse("the bell rings on", MusicService.isPause);
		assertSame("no alarm list", dialog, ShadowAlertDialog.getLatestAlertDialog());
		tap(w, R.id.stop);
		tap(w, R.id.record_ll);
		// A stopped window ignores the record button, so the state stays 5 and the file count
		// stays 1.
		assertEquals("a stopped window does not record", 5, v.getRecordState());
		assertEquals(1, files(dir, ".avi").length);
	}

	@Test
	public void soundFollowsTheSelectedWindowAndIntercomStartsAndStops() throws Exception {
		WindowViewDlg w = openLive();
		MySurfaceView[] v = w.wndViews.views;
		reopen(w, R.id.wnd_four);
		tap(w, R.id.audio);
		// Sound on window 1 gives it audio state 1 and the selected icon.
		assertEquals(1, v[0].getAudioState());
		assertEquals(R.drawable.audio_selected, icon(w, R.id.audio));
		tapWindow(v[1], false);
		// Selecting window 2 moves window 1 to state 2, leaves window 2 silent and shows the
		// unselected icon. Selecting window 1 again brings back state 1.
		assertEquals(2, v[0].getAudioState());
		assertEquals(0, v[1].getAudioState());
		assertEquals(R.drawable.audio_sel, icon(w, R.id.audio));
		tapWindow(v[0], false);
		assertEquals(1, v[0].getAudioState());
		assertEquals(R.drawable.audio_selected, icon(w, R.id.audio));
		tap(w, R.id.audio);
		assertEquals(0, v[0].getAudioState());
		AudioManager am = w.getSystemService(AudioManager.class);
		tap(w, R.id.voicecom);
		// The intercom starts asynchronously, so the test waits for its selected icon. The phone's
		// audio mode is then in-call.
		waitFor(() -> icon(w, R.id.voicecom) == R.drawable.voicecom_selected);
		assertEquals(AudioManager.MODE_IN_CALL, am.getMode());
		tap(w, R.id.audio);
		// The sound button does nothing while the intercom runs.
		assertEquals("no sound during intercom", 0, v[0].getAudioState());
		tap(w, R.id.voicecom);
		assertEquals(R.drawable.voicecom_sel, icon(w, R.id.voicecom));
		// Stopping the intercom returns the audio mode to normal.
		assertEquals(AudioManager.MODE_NORMAL, am.getMode());

		// Leaving the screen during an intercom stops the phone's microphone side too.
		tap(w, R.id.voicecom);
		waitFor(() -> icon(w, R.id.voicecom) == R.drawable.voicecom_selected);
		assertNotEquals(0, micHandle(w));
		tap(w, R.id.back_btn);
		waitFor(w::isFinishing);
		assertEquals(0, micHandle(w));
	}

	/** The intercom handle that the phone's microphone sends to; 0 when it is stopped. */
	private static long micHandle(WindowViewDlg w) throws Exception {
		// Reads the private fields mBottomFucsHolder, voiceIntercom and VoiceIntercom.mHandle by
		// reflection. Renaming any of them makes this throw NoSuchFieldException.
		Field holder = WindowViewDlg.class.getDeclaredField("mBottomFucsHolder");
		holder.setAccessible(true);
		Object h = holder.get(w);
		Field intercom = h.getClass().getDeclaredField("voiceIntercom");
		intercom.setAccessible(true);
		Field handle = VoiceIntercom.class.getDeclaredField("mHandle");
		handle.setAccessible(true);
		return handle.getLong(intercom.get(h));
	}

	@Test
	public void fullScreenTurnsLandscapeWithoutBarsAndBackReturnsToPortrait() throws Exception {
		WindowViewDlg w = openLive();
		// The title, function bar, bottom row and window-change bar that full screen hides.
		int[] bars = { R.id.title, R.id.main_fucs, R.id.bottomtr, R.id.change_wnd };
		tap(w, R.id.full_wnd_btn);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, w.getRequestedOrientation());
		// Requesting landscape doesn't rotate the test device, so rotate applies the rotation by
		// hand.
		rotate(w, Configuration.ORIENTATION_LANDSCAPE);
		for (int id : bars) {
			assertEquals(View.GONE, w.findViewById(id).getVisibility());
		}
		screenshot(w, "live_full");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back in full screen returns to portrait instead of closing.
		w.dispatchKeyEvent(back);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, w.getRequestedOrientation());
		rotate(w, Configuration.ORIENTATION_PORTRAIT);
		for (int id : bars) {
			assertEquals(View.VISIBLE, w.findViewById(id).getVisibility());
		}
		// A second Back, now in portrait, only shows the keyback_bground toast and keeps the
		// activity open.
		w.dispatchKeyEvent(back);
		assertEquals(w.getString(R.string.keyback_bground), ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());
	}

	@Test
	public void doubleTapFillsTheViewWithOneWindowAndBackButtonStopsAllAndCloses() {
		WindowViewDlg w = openLive();
		MySurfaceView[] v = w.wndViews.views;
		reopen(w, R.id.wnd_four);
		// A double tap on window 3 gives its page a single row and takes window 1 out of the grid.
		tapWindow(v[2], true);
		assertEquals(1, rows(page(v[2])));
		assertNull(page(v[0]));
		// A second double tap restores the 2 by 2 grid with all four windows playing.
		tapWindow(v[2], true);
		assertEquals(2, rows(page(v[2])));
		assertSame(page(v[0]), page(v[3]));
		assertTrue(playing(v, 2, 2, 2, 2));
		// The back button stops every window before the activity finishes.
		tap(w, R.id.back_btn);
		waitFor(w::isFinishing);
		assertTrue(playing(v, 0, 0, 0, 0));
	}

	@Test
	public void settingsAndPlaybackButtonsOpenForTheCurrentDeviceAndChannel() {
		WindowViewDlg w = openLive();
		reopen(w, R.id.wnd_four);
		// Selects window 2, so both screens below open for channel index 1.
		tapWindow(w.wndViews.views[1], false);
		tap(w, R.id.otherfucs);
		Intent s = next(DevSettingActivity.class).getIntent();
		assertEquals(SERIAL_4CH, s.getStringExtra("Snid"));
		assertEquals("admin", s.getStringExtra("Name"));
		assertEquals("1234", s.getStringExtra("PassWord"));
		tap(w, R.id.y_playback);
		RemotePlayBackActivity p = next(RemotePlayBackActivity.class);
		// Playback gets the same login id that settings got.
		assertEquals(s.getLongExtra("LoginId", 0), p.getIntent().getLongExtra("LoginId", -1));
		assertEquals(1, p.getIntent().getIntExtra("ChannelNo", -1));
		ListView files = p.findViewById(R.id.file_lv);
		assertEquals("channel 2's one recording", 1, files.getAdapter().getCount());
		// Opening playback stops all four live windows.
		assertTrue(playing(w.wndViews.views, 0, 0, 0, 0));
	}
}
