/*
 * Holds app-wide constants: the server host and port, channel and device limits, an update file
 * name and download address, and arrays of resource IDs that turn numeric codes into widgets and
 * strings. The nested holders group integer codes for camera movement, socket style, device
 * status, menu entries, login messages and window counts. DBHelper reads SocketStyle to decide
 * whether a device row is matched by serial number or by IP address.
 */
package com.mobile.sosmarthome.config;

import com.mobile.sosmarthome.R;

public class Config {
	public static final String SERVER_IP = "cloud.example";
	public static final int SERVER_PORT = 15010;
	
	public static final int CHN_MAX = 64;
	public static final int DEV_MAX = 16;
	public static final int RECTIME = 30 * 1000;
	public static final String UPDATE_SERVERAPK = "xmeye.apk";
	public static final String APK_DOWNLOAD_URL = "http://xmeye.net/android/xmeye.apk";
	
	/**
	 * layout_id, btn_id and tv_id each hold eight IDs in the same order, so one index picks the
	 * matching layout, button and label.
	 */
	public static int[] layout_id = { R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4,
			R.id.layout_5, R.id.layout_6, R.id.layout_7, R.id.layout_8 };
	public static int[] btn_id = { R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6,
			R.id.btn_7, R.id.btn_8 };
	public static int[] tv_id = { R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8 };
	/**
	 * Four entries, in the same order as the OTHER window counts 1, 4, 9 and 16.
	 */
	public static int[] wndnums_string_id = { R.string.one_wnd, R.string.four_wnd, R.string.nine_wnd,
			R.string.sixteen_wnd };
	public static int[] videotype_id = { R.string.all, R.string.record_alarm, R.string.record_detect,
			R.string.record_regular, R.string.record_manual };
	/**
	 * Indexed by event code, so each string's position is its meaning; inserting or reordering an
	 * entry shifts every later code.
	 */
	public static final int[] AlarmEvent = { R.string.init, R.string.local_alarm,
			R.string.net_alarm, R.string.manual_alarm, R.string.video_motion, R.string.video_loss,
			R.string.video_blind, R.string.video_title, R.string.video_split, R.string.video_tour,
			R.string.storage_not_exist, R.string.low_space, R.string.net_abort, R.string.comm,
			R.string.storage_read_error, R.string.storage_write_error, R.string.net_ipconflict,
			R.string.alarm_emergency, R.string.dec_connect, R.string.videoanalyze, R.string.nr };

	public static final int[] PushEvent = { R.string.init, R.string.local_alarm,
		R.string.video_motion, R.string.video_loss, R.string.video_blind,
		R.string.storage_not_exist, R.string.low_space, R.string.storage_error,R.string.net_abort };
	
	/**
	 * Index 0 holds the end string and index 1 the start string.
	 */
	public static final int[] AlarmStatus = { R.string.end, R.string.start };

	public static final int[] QUALITY = { R.string.very_poor, R.string.poor, R.string.commonly,
			R.string.good, R.string.very_good, R.string.best };

	/**
	 * Fields of an interface are implicitly public, static and final, so these are constants even
	 * without the final keyword.
	 */
	public interface PTZ_ControlType {
		public static int TILT_UP = 0;
		public static int TILT_DOWN = 1;
		public static int PAN_LEFT = 2;
		public static int PAN_RIGHT = 3;
		public static int PAN_LEFTTOP = 4;
		public static int PAN_LEFTDOWN = 5;
		public static int PAN_RIGTHTOP = 6;
		public static int PAN_RIGTHDOWN = 7;
		public static int ZOOM_OUT = 8;
		public static int ZOOM_IN = 9;
		public static int FOCUS_FAR = 10;
		public static int FOCUS_NEAR = 11;
		public static int IRIS_OPEN = 12;
		public static int IRIS_CLOSE = 13;
	}

	public class SocketStyle {

		public final static int TCPSOCKET = 0;
		public final static int UDPSOCKET = 1;
		public final static int SOCKETNR = 2;
	}

	/**
	 * Values are not in declaration order: ChnOpenSuc and ChnOpenFai, listed last, take 2 and 3,
	 * so the codes 0 to 10 are all in use and a new status needs 11 or above.
	 */
	public class DevStatus {
		public final static int DevLoginSuc = 0;
		public final static int DevLoginFai = 1;
		public final static int RECONNECTION = 4;
		public final static int DevLogining = 5;
		public final static int DevLogined = 6;
		public final static int DevNotLogin = 7;
		public final static int ChnOpening = 8;
		public final static int ChnOpened = 9;
		public final static int ChnNotOpen = 10;
		public final static int ChnOpenSuc = 2;
		public final static int ChnOpenFai = 3;
	}

	public class MAINMENU {
		public final static int MAIN_MENU_DEVICELIST_FLAG = 0;
		public final static int MAIN_MENU_VIDEO_FLAG = 1;
		public final static int MAIN_MENU_PICTURE_FLAG = 2;
		public final static int MAIN_MENU_SETTING_FLAG = 3;
		public final static int MIAIN_MENU_DEMONSTRATION_FLAG = 4;
		public final static int MAIN_MENU_CANCELLATION = 5;
	}

	public class LOGINVALUE {
		public final static int WHAT_LOGIN_BACKONE_FLAG = 0;
		public final static int WHAT_LOGIN_BACKTWO_FLAG = 1;
		public final static int WHAT_LOGIN_FIRSTLOGIN_FLAG = 2;
		public final static int WHAT_LOGIN_NOFIRSTLOGIN_FLAG = 3;
		public final static int LOGIN_FAILED = 4;
	}

	public class OTHER {
		public final static int WINDOW_ONE_NUM_MAX = 1;
		public final static int WINDOW_FOUR_NUM_MAX = 4;
		public final static int WINDOW_NINE_NUM_MAX = 9;
		public final static int WINDOW_SIXTEEN_NUM_MAX = 16;
	}
}
