/*
 * Shows live video from the channels of one device in a paged grid of video windows. It offers
 * pan-tilt control, snapshots, recording, listening, two-way voice and a blinking alarm list. Slow
 * network calls run on the cached pool mThreads; their outcomes come back to the main thread as
 * numbered messages on mHandler. Shared state is the device list in EphemeralData, indexed by
 * mCurDevSelP, together with the per-channel devStatus and Playhandle values. The window index and
 * the channel index are the same number, so mCurWndNo addresses both wndViews.views and
 * ChnInfoList. onCreate must run initData, then initLayout, then initIntent, because LocalDevInit
 * uses the views found by initLayout. Every way out goes through onClear, which tears channels
 * down on the pool and then posts message 7 to choose what follows.
 */
package com.mobile.sosmarthome.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.adapter.MyAdapter;
import com.mobile.sosmarthome.config.Config;
import com.mobile.sosmarthome.db.DBHelper;
import com.mobile.sosmarthome.jni.EphemeralData;
import com.mobile.sosmarthome.other.FileUpdate;
import com.mobile.sosmarthome.service.FloatWindowService;
import com.mobile.sosmarthome.service.MusicService;
import com.mobile.sosmarthome.service.PushService;
import com.mobile.sosmarthome.utils.MyPath;
import com.mobile.sosmarthome.utils.MyUtils;
import com.mobile.sosmarthome.utils.OutputDebug;
import com.mobile.sosmarthome.view.AlwaysMarqueeTextView;
import com.mobile.sosmarthome.view.MyToast;
import com.mobile.sosmarthome.view.MyWindowViews;
import com.xm.AlarmInfo;
import com.xm.AlarmInfoAll;
import com.xm.NetSdk;
import com.xm.audio.AudioParam;
import com.xm.audio.VoiceIntercom;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements SensorEventListener only for the proximity sensor, which is registered while a voice
 * intercom is running and unregistered when it stops.
 */
public class WindowViewDlg extends Activity implements SensorEventListener {

	private MyEyeMainActivity mActivity;
	private PTZHolder mPTZHolder = null;
	private MainFucsHolder mMainFucsHolder;
	private BottomFucsHolder mBottomFucsHolder;
	private ChangeWndHolder mChangeWndHolder;
	private RightMenuHolder mRightMenuHolder;
	/**
	 * Process-wide device store; mDevInfoList.get(mCurDevSelP).ChnInfoList holds each channel's
	 * open state, play handle and stream choice.
	 */
	private EphemeralData mEphemeralData = null;
	private MusicService mMusicService;
	private PushService mPushService;
	/**
	 * Strong reference to the same object the soft reference wraps, so the alarm list cannot be
	 * cleared while the activity lives; onDestroy drops it.
	 */
	private AlarmInfoAll malarmInfo;
	private NetSdk mNetSdk;
	/**
	 * Holds the alarm list that the alarm callback appends to and the alarm icon click reads; both
	 * do so while synchronized on this reference object.
	 */
	private SoftReference<AlarmInfoAll> malarmInfoAll;
	private boolean mSP = false;
	private MyBroadcastReciver mBroadcastReciver;
	private MyToast mToast;
	private DBHelper mDBHelper;
	private MyPath mPath = new MyPath();
	private FileUpdate mFileUpdate;
	private NotificationManager mNotificationManager;
	/**
	 * Cached thread pool for every SDK open, stop, clear and intercom task; onDestroy shuts it
	 * down, and tasks check isShutdown before they touch state or post results.
	 */
	private ExecutorService mThreads;
	/**
	 * Spinner-only dialog shown before long operations; message 7 or 8 dismisses it, and so does
	 * onPause.
	 */
	private Dialog mWaitDlg;
	/**
	 * Armed by the first back press in portrait and cleared by a 3000 ms timer; a second press
	 * while it is set leaves the screen.
	 */
	private boolean mExit;

	public SplitView mSplitView;
	public MyWindowViews wndViews;
	public int mPageCount;
	/**
	 * Zero or less means no intercom is running. The audio button, a window tap and the alarm
	 * callback all check it, so listening and alarms are held back while talking.
	 */
	public long lVoiceHandle = 0;//语音对讲句柄
	/**
	 * Device shown by the previous LocalDevInit call; -1 means none, so the first device opened
	 * stops nothing.
	 */
	public int miOldDevSelP = -1;
	/**
	 * Index into mDevInfoList; the disconnect broadcast sets it to -1, which makes onClear skip
	 * its channel loop.
	 */
	public int mCurDevSelP = -1;
	public int mOldWndNo = 0;
	/**
	 * Selected window; it also serves as the channel index for stop, PTZ, record and playback.
	 */
	public int mCurWndNo = 0;
	/**
	 * Windows per page (one, four, nine or sixteen); with mChns it decides which channels belong
	 * to page mPagePos.
	 */
	private int mSplitWnds = Config.OTHER.WINDOW_ONE_NUM_MAX;
	/**
	 * Number of channels of the current device, set in LocalDevInit from the size of ChnInfoList.
	 */
	private int mChns = 0;
	private int mCurWndPage = 0;
	public ScrollView main_fucs;
	public LinearLayout changell;
	public TableRow bottomtr;
	public AlwaysMarqueeTextView playstate_tv;
	private ImageView mStreamSet;
	private RelativeLayout wnd_title_rl;
	/**
	 * When true, the next page-selected event skips its stop and reopen pass once and resets the
	 * flag.
	 */
	private boolean mbChangeSplit = false;
	/**
	 * Set in LocalDevInit: true only when switching from a different previous device, which then
	 * has its channels stopped.
	 */
	private boolean mbStopCurAllVideo = true;
	private AudioManager mAudioManager = null;
	private PowerManager mPowerManager = null;
	private SensorManager mSensorManager = null;
	private PowerManager.WakeLock mWakeLock = null;
	private PowerManager.WakeLock mShutLock = null;
	private Sensor mSensor;      
	/**
	 * Lock for the open-all and stop-all passes, so one page's channels are not opened while
	 * another pass is closing channels.
	 */
	private byte[] mVideoOpenLock = new byte[1];
	/**
	 * Lock that keeps intercom start tasks from running at the same time.
	 */
	private byte[] mVoiceOpenLock = new byte[1];
	/**
	 * Music stream level saved when the intercom starts and restored when it stops.
	 */
	private int mCurVolume;
	/**
	 * Stream choice, either 0 or 1, written into each channel's nStream right before onRealPlay;
	 * the stream button flips it and redraws its icon.
	 */
	private int mStreamType = 1;
	public final static String MYLOG = "WindowView";
	private Timer timer = new Timer();
	private String username;
	private String test;
	private long starttime;
	private long endtime;
	/**
	 * The "disturb" preference, read once in initData; together with MyUtils.checkdate it decides
	 * whether an alarm starts the floating window.
	 */
	private boolean isOpen;
	/**
	 * Blinking effect for the alarm icon, configured in initData and started by message 101.
	 */
	private AlphaAnimation alphaAnimation1;
	/**
	 * Supplies mMusicService, which plays the alarm sound for message 101 and is stopped when the
	 * alarm icon is tapped; it stays null until the binding connects.
	 */
	private ServiceConnection sc = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mMusicService = ((MusicService.Localbinder)service).getService();
			System.out.println("ServiceConnneted");
		}
	};
	/**
	 * Supplies mPushService and calls its init on connection; the push service is used for
	 * disconnect, alarm and restart notifications.
	 */
	private ServiceConnection push_sc = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mPushService = ((PushService.LocalBinder)service).getService();
			mPushService.init(WindowViewDlg.this);
		}
	};

	/**
	 * Runs on the main thread and turns worker and intercom results into UI changes. Codes: 1
	 * hides the snapshot preview, 2 intercom result, 3 channel open result, 4 play state, 5 device
	 * lost, 6 channel being opened, 7 teardown finished, 8 dismiss the spinner, 101 alarm arrived.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				mMainFucsHolder.captureiv.setVisibility(View.GONE);
				break;
			case 2:
				//语音对讲回调句柄
				System.out.println("Window:"+lVoiceHandle);
				// obj is the Integer put in by onStartVoiceIntercom: 1 when a positive handle was
				// obtained, 2 otherwise.
				if ((Integer) msg.obj == 1) {
					mBottomFucsHolder.voicecom_btn
							.setImageResource(R.drawable.voicecom_selected);
				} else {
					Toast.makeText(WindowViewDlg.this, R.string.intercom_f,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 3://打开播放通道回调
				// arg1 is the zero-based channel, shown one-based; for example arg1 0 shows
				// channel 1. arg2 1 means opened, 2 means failed.
				if (msg.arg2 == 1) {
					OutputDebug.OutputDebugLogD("WindowView", "打开通道成功，正在缓冲数据");
					playstate_tv.setText((getString(R.string.channel))+":" + (msg.arg1+1) +" "+ getString(R.string.open_channel_s));
				} else if (msg.arg2 == 2) {
					OutputDebug.OutputDebugLogD("WindowView", "打开通道失败");
					playstate_tv.setText((getString(R.string.channel))+":" + (msg.arg1+1)+" " + getString(R.string.open_channel_f));
				}

				break;
			// arg2 carries the window's play state; in this file onPlayStateLs only forwards state
			// 2.
			case 4://播放状态回调
				if (msg.arg2 == 2) {//正在播放
					playstate_tv.setText((getString(R.string.channel))+":" + (msg.arg1+1) +" "+ getString(R.string.playing));
				} else if (msg.arg2 == 3) {//暂停播放
					playstate_tv.setText((getString(R.string.channel))+":" + (msg.arg1+1) +" "+ getString(R.string.pause));
				} else if (msg.arg2 == 0) {//停止播放
					playstate_tv.setText((getString(R.string.channel))+":" + (msg.arg1+1) +" "+ getString(R.string.stop));
				}
				break;
			// Posted by the broadcast receiver after it has set mCurDevSelP to -1. onClear(0) then
			// skips the channel loop and posts 7 with arg1 0, so the handler finishes the
			// activity.
			case 5://设备断开广播回调

				try {
					mPushService.onPushMsg(getString(R.string.app_name), getString(R.string.dev_disconnect));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(),
						R.string.dev_disconnect, Toast.LENGTH_SHORT).show();
				if (mWaitDlg.isShowing() == false) {
					mWaitDlg.show();
				}
				onClear(0);//清除窗口
				
				
				break;
			case 6://所有打开通道回调
				playstate_tv.setText((getString(R.string.channel))+":" + (msg.arg1+1) +" "+ getString(R.string.opening_channel));
				break;
			// Posted at the end of onClear; arg1 is the type passed to it. 0 finishes, 1 opens
			// remote playback for the current device and window, 2 restores speakerphone and
			// normal mode after the second back press, and any other value finishes. Afterwards
			// the record, audio and intercom icons return to idle.
			case 7:
				if (mWaitDlg.isShowing() == true) {
					mWaitDlg.dismiss();
				}
				
				switch (msg.arg1) {
				case 0:
					finish();
					break;
				case 1:
					Intent playbackit = new Intent(WindowViewDlg.this,
							RemotePlayBackActivity.class);
					// mCurDevSelP is still valid here because onClear(1) is only called from the
					// playback button when mCurDevSelP is not negative.
					playbackit
							.putExtra(
									"LoginId",
									mEphemeralData.mDevInfoList.get(mCurDevSelP).LoginId);
					playbackit.putExtra("ChannelNo", mCurWndNo);
					startActivity(playbackit);
					break;
				case 2:
					mAudioManager.setSpeakerphoneOn(true);
					mAudioManager.setMode(AudioManager.MODE_NORMAL);
					break;
				default:
					finish();
					break;
				}
				mMainFucsHolder.record_iv.setImageResource(R.drawable.record_sel);
				mBottomFucsHolder.audio_btn.setImageResource(R.drawable.audio_sel);

				mBottomFucsHolder.voicecom_btn.setImageResource(R.drawable.voicecom_sel);
				break;
			case 8:
				if (mWaitDlg.isShowing() == true) {
					mWaitDlg.dismiss();//关闭进度条
				}
				break;
			// Posted by the alarm callback: shows the alarm icon, starts its endless blinking and
			// plays the alarm sound.
			case 101:
				mMainFucsHolder.alarm_show.setVisibility(View.VISIBLE);
				mMainFucsHolder.alarm_show .setAnimation(alphaAnimation1);
				alphaAnimation1.start();
				mMusicService.onplay();

			}
		}
	};

	/**
	 * Forwards only play state 2 to the handler as message 4, with the window index in arg1; other
	 * states are ignored here.
	 */
	private MyWindowViews.OnPlayStateListener onPlayStateLs = new MyWindowViews.OnPlayStateListener() {
		@Override
		public void onPlayState(int pos,int playstate) {
			switch (playstate) {
			case 2: {
				Message msg = Message.obtain();
				msg.arg1 = pos;
				msg.arg2 = playstate;
				msg.what = 4;
				mHandler.sendMessage(msg);
			}
				break;
			}
		}
	};
	//顶部控件点击事件（返回，全屏）
	private View.OnClickListener MyOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:// 返回前界面
				if (mWaitDlg.isShowing() == false) {
					mWaitDlg.show();
				}
				onClear(0);
				break;
			// Hides the title and forces landscape; onConfigurationChanged then hides the
			// remaining control groups.
			case R.id.full_wnd_btn:// 全屏
				wnd_title_rl.setVisibility(View.GONE);
				WindowViewDlg.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			// Each split button does the same steps. It leaves single-window zoom and queues a
			// stop of the page shown, using the old split size because the arguments are copied
			// before mSplitWnds changes. It then rebuilds the grid, returns to page 0 and queues
			// an open of page 0. Both passes take mVideoOpenLock, so they do not interleave.
			case R.id.wnd_one:// 单窗口操作
			{
				wndViews.bFullWnd = false;
				onStopAllChannel(mSplitWnds, mChns, wndViews.mPagePos);
				mSplitWnds = Config.OTHER.WINDOW_ONE_NUM_MAX;
				wndViews.onChangeWnds(mChns, mSplitWnds, 0,false);
				wndViews.setCurPageItem(0);
				onOpenAllChannel(mSplitWnds, mChns, 0);
				mChangeWndHolder.wndnoTv.setText("1");
				break;
			}
			case R.id.wnd_four:// 四窗口操作
			{
				wndViews.bFullWnd = false;
				onStopAllChannel(mSplitWnds, mChns, wndViews.mPagePos);
				mSplitWnds = Config.OTHER.WINDOW_FOUR_NUM_MAX;
				wndViews.onChangeWnds(mChns, mSplitWnds, 0,false);
				wndViews.setCurPageItem(0);
				onOpenAllChannel(mSplitWnds, mChns, 0);
				// The title shows the channel range of page 0, here channels 1 to 4.
				mChangeWndHolder.wndnoTv.setText("1-4");
			}
				break;
			case R.id.wnd_nine:// 九窗口操作
			{
				wndViews.bFullWnd = false;
				onStopAllChannel(mSplitWnds, mChns, wndViews.mPagePos);
				mSplitWnds = Config.OTHER.WINDOW_NINE_NUM_MAX;
				wndViews.onChangeWnds(mChns, mSplitWnds, 0,false);
				wndViews.setCurPageItem(0);
				onOpenAllChannel(mSplitWnds, mChns, 0);
				mChangeWndHolder.wndnoTv.setText("1-9");
			}
				break;
			case R.id.wnd_sixteen:// 十六窗口操作
				wndViews.bFullWnd = false;
				onStopAllChannel(mSplitWnds, mChns, wndViews.mPagePos);
				mSplitWnds = Config.OTHER.WINDOW_SIXTEEN_NUM_MAX;
				wndViews.onChangeWnds(mChns, mSplitWnds, 0,false);
				wndViews.setCurPageItem(0);
				onOpenAllChannel(mSplitWnds, mChns, 0);
				mChangeWndHolder.wndnoTv.setText("1-16");
				break;
			case R.id.stop:// 停止当前窗口视频播放
				// Acts only when both indexes point at an existing device and channel.
				if (mEphemeralData.mDevInfoList.size() > mCurDevSelP
						&& mCurDevSelP >= 0
						&& (mCurWndNo >= 0)
						&& (mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList
								.size() > mCurWndNo)) {

					// 检查录像情况
					if (wndViews.views[mCurWndNo].getRecordState() == 3) {
						wndViews.views[mCurWndNo].onStopRecord();
						
						mMainFucsHolder.record_iv.setImageResource(R.drawable.record_sel);
						OutputDebug.OutputDebugLogD("WindowView", "Record end");
					}
					if (wndViews.views[mCurWndNo].getAudioState() == 1) {
						wndViews.views[mCurWndNo].setAudioCtrl(0);
						
						mBottomFucsHolder.audio_btn.setImageResource(R.drawable.audio_sel);
					}
					// The view is stopped first, then the SDK stream is closed with the saved
					// handle. The channel is marked ChnNotOpen so that its play button or the next
					// open pass can reopen it.
					wndViews.views[mCurWndNo].onStop();
					mNetSdk.onStopRealPlay(mEphemeralData.mDevInfoList.get(
							mCurDevSelP).ChnInfoList.get(mCurWndNo).Playhandle);
					wndViews.views[mCurWndNo].setShowPlayBtn(true);
					wndViews.views[mCurWndNo].DrawPlay();
					playstate_tv.setText((getString(R.string.channel))+":" + (mCurWndNo+1) +" "+ getString(R.string.stop));// 播放情况提示
					if (mEphemeralData.mDevInfoList.get(mCurDevSelP) != null) {
						mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList
								.get(mCurWndNo).devStatus = Config.DevStatus.ChnNotOpen;
					}
				}
				break;
			case R.id.stream:
				// mStreamType flips between 0 and 1. The page shown is then stopped and reopened so
				// the new stream value is used.
				if (mStreamType == 0) {
					mStreamSet.setImageResource(R.drawable.sub_stream);
					mStreamType = 1;
				} else {
					mStreamSet.setImageResource(R.drawable.main_stream);
					mStreamType = 0;
				}
				onStopAllChannel(mSplitWnds, mChns, wndViews.mPagePos);
				onOpenAllChannel(mSplitWnds, mChns, wndViews.mPagePos);
				break;
			}
		}
	};
	//PTZ监听事件
	private View.OnTouchListener onMyPTZTL = new View.OnTouchListener() {

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mCurDevSelP >= 0 && mCurWndNo >= 0) {
				boolean bstop = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					bstop = false;
					onContrlPTZ(v.getId(), bstop);// 向设备发送PTZ控制指令
					break;
				case MotionEvent.ACTION_UP:
					bstop = true;
					onContrlPTZ(v.getId(), bstop);// 向设备发送PTZ控制指令
					break;
				case MotionEvent.ACTION_MOVE:
					// Uses absolute coordinates; for a width of 100, x -120 counts as outside and
					// sends a stop, while x -30 does not.
					if (Math.abs(event.getX()) > v.getWidth() || Math.abs(event.getY()) > v.getHeight()) {
						bstop = true;
						onContrlPTZ(v.getId(), bstop);// 向设备发送PTZ停止指令
					}
				default:
					break;
				}

			}
			return false;
		}
	};
	private MyWindowViews.MyAddListener myAddListener = new MyWindowViews.MyAddListener() {
																		
		@Override
		public void onAdd(int wndno) {

		}
	};
	//播放时调用事件
	private MyWindowViews.MyPlayListener myPlayListener = new MyWindowViews.MyPlayListener() {
		@Override
		public void onPlay(int wndno) {
			mCurWndNo = wndno;
			wndViews.setCurWndSel(wndno);
			playstate_tv.setText((getString(R.string.channel))+":" + (wndno+1) +" "+ getString(R.string.opening_channel));// 播放情况提示
			onOpenChannel(wndno, false);
		}
	};
	//窗口单击时调用事件
	private MyWindowViews.MyOneCallBack myOneCallBack = new MyWindowViews.MyOneCallBack() {
		@Override
		public void onClick(int position, MotionEvent e) {
			if (wndViews.views[mCurWndNo].getAudioState() == 1) {
				wndViews.views[mCurWndNo].setAudioCtrl(2);
			}
			if (wndViews.views[position].getAudioState() == 2) {

				if (lVoiceHandle <= 0) {
					wndViews.views[position].setAudioCtrl(1);
					
					mBottomFucsHolder.audio_btn.setImageResource(R.drawable.audio_selected);
				}
			} 
			else {
				
				mBottomFucsHolder.audio_btn.setImageResource(R.drawable.audio_sel);
			}

			mCurWndNo = position;
			wndViews.setCurWndSel(position);
			if (wndViews.views[mCurWndNo].getRecordState() == 3) {
				mMainFucsHolder.record_iv.setImageResource(R.drawable.recording);
			} else {
				mMainFucsHolder.record_iv.setImageResource(R.drawable.record_sel);
			}
		}
	};
	//左右滑动切换窗口监听事件
	ViewPager.OnPageChangeListener myPageChgLs = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int item) {
			if (!wndViews.bFullWnd) {
				if (!mbChangeSplit) {
					onStopAllChannel(mSplitWnds, mChns, wndViews.mPagePos);
					onOpenAllChannel(mSplitWnds, mChns, item);
					// mPagePos is updated after both passes are queued, so the stop pass above
					// still receives the old page.
					wndViews.mPagePos = item;
				} else {
					mbChangeSplit = false;
				}

				if (mSplitWnds == Config.OTHER.WINDOW_ONE_NUM_MAX) {
					mChangeWndHolder.wndnoTv.setText((item + 1) + "");
				} else {
					// Title range for multi-window pages; for four windows, page 1 shows "5-8",
					// and in single-window mode page 2 shows "3".
					mChangeWndHolder.wndnoTv.setText(((item * mSplitWnds) + 1)
							+ "-" + ((item + 1) * mSplitWnds));
				}
			}
		}
	};

	//主功能控件点击事件
	private View.OnClickListener onMainFucsClick = new View.OnClickListener() {

		@SuppressLint("SimpleDateFormat") @Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ptz_ll:// PTZ
				if (isPTZShowing()) {
					setPTZShow(false);
				} else {
					setPTZShow(true);
				}
				break;
			case R.id.capture_ll:// 截图
				// OnCapture returns the saved file or null. On success, the preview is shown for
				// 2000 ms through message 1 and FileUpdate is told about the new image.
				File pictrue = wndViews.views[mCurWndNo].OnCapture(WindowViewDlg.this, mPath.PATH_PHOTO);
				if (pictrue != null) {
					onShowPicture(pictrue.getAbsoluteFile().toString());
					mFileUpdate.onUpdateImageFile(0, pictrue);
					Toast.makeText(WindowViewDlg.this, R.string.screenshot_s,Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(WindowViewDlg.this, R.string.screenshot_f,Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.record_ll:// 录制视频
				// Recording starts only from record state 1 or 5 and only while the window's
				// mplaystatus is 2, the same value onPlayStateLs treats as playing; state 3 means
				// recording and stops it.
				if (wndViews.views[mCurWndNo].getRecordState() == 1
						|| wndViews.views[mCurWndNo].getRecordState() == 5) {
					if (wndViews.views[mCurWndNo].mplaystatus == 2) {
						File video_file = wndViews.views[mCurWndNo].onStartRecord();
						if (video_file != null) {
							mMainFucsHolder.record_iv.setImageResource(R.drawable.recording);
							mFileUpdate.onUpdateVideoFile(1, video_file);
							OutputDebug.OutputDebugLogD("WindowView", "Record start");
						}
					}
				} else if (wndViews.views[mCurWndNo].getRecordState() == 3) {
					wndViews.views[mCurWndNo].onStopRecord();
					
					mMainFucsHolder.record_iv.setImageResource(R.drawable.record_sel);
					OutputDebug.OutputDebugLogD("WindowView", "Record end");
				}
				break;
			// Stops the sound and blinking, then turns the stored alarms into rows for a list
			// dialog.
			case R.id.alarm_show:
				mMusicService.stop();
				mMainFucsHolder.alarm_show.clearAnimation();
				if(mMainFucsHolder.alarm_show.getVisibility()==View.VISIBLE){
					mMainFucsHolder.alarm_show.setVisibility(View.GONE);
				}
				List<HashMap<String, Object>> list = null;
				// The alarm callback adds under the same lock.
				synchronized (malarmInfoAll) {
				AlarmInfoAll alarmInfoAll = malarmInfoAll.get();
					if (alarmInfoAll != null) {
						list = new ArrayList<HashMap<String, Object>>();
						// Each stored map becomes one row, with "no" set to its index. The inner
						// loop stops at the first null entry or at an event number above 19. Later
						// entries overwrite earlier keys in the same row.
						for (int i = 0; i < alarmInfoAll.getAlarmInfoList().size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							for (int j = 0; j < alarmInfoAll.getAlarmInfoList().get(i).size(); j++) {
								if (alarmInfoAll.getAlarmInfoList().get(i).get(j) == null
										|| alarmInfoAll.getAlarmInfoList().get(i).get(j).iEvent > 19) {
									break;
								}
								map.put("no", i);
								map.put("channel",alarmInfoAll.getAlarmInfoList().get(i).get(j).iChannel);
								map.put("alarminfo",getString(Config.AlarmEvent[alarmInfoAll.getAlarmInfoList().get(i).get(j).iEvent])
												+ " "+ alarmInfoAll.getAlarmInfoList().get(i).get(j).getTime());
								map.put("status",getString(Config.AlarmStatus[alarmInfoAll.getAlarmInfoList().get(i).get(j).iStatus]));
							}
							
							list.add(map);
						}
					}
					if (list != null) {

					String[] from = new String[] { "no", "channel", "alarminfo", "status" };
					SimpleAdapter adapter = new SimpleAdapter(WindowViewDlg.this,list, R.layout.alarmlist, from, new int[] {
							R.id.no,R.id.channel, R.id.alarminfo, R.id.status });
					ListView listview = new ListView(WindowViewDlg.this);
					listview.setAdapter(adapter);
					// The rows were already copied into new maps for the adapter before
					// onClearData(0) is called on the stored alarms.
					alarmInfoAll.onClearData(0);
					new AlertDialog.Builder(WindowViewDlg.this).setView(listview)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.create().show();
				}
				}
			}
		}
	};
	//底部控件点击事件
	private View.OnClickListener onBottomFucsClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.audio:// 声音控制
				// Listening is left alone while an intercom handle is set. Otherwise state 0
				// becomes 1 and any other state becomes 0.
				if (lVoiceHandle == 0) {
					if (wndViews.views[mCurWndNo].getAudioState() == 0) {
						wndViews.views[mCurWndNo].setAudioCtrl(1);
						
						mBottomFucsHolder.audio_btn.setImageResource(R.drawable.audio_selected);
					} else {
						wndViews.views[mCurWndNo].setAudioCtrl(0);
						
						mBottomFucsHolder.audio_btn.setImageResource(R.drawable.audio_sel);
					}
				}
				break;
			case R.id.y_playback: // 录像回放
				if (mCurDevSelP >= 0) {
					if (mWaitDlg.isShowing() == false) {
						mWaitDlg.show();
					}
					// Playback waits for onClear(1) to stop every channel; message 7 then starts
					// RemotePlayBackActivity.
					onClear(1);
				}
				break;
			case R.id.voicecom: {
				// 声音对讲
				if (lVoiceHandle == 0) {
					onStartVoiceIntercom();
				} else {
					onStopVoiceIntercom();
				}
			}
				break;
			case R.id.otherfucs:
				Intent it = new Intent(WindowViewDlg.this, DevSettingActivity.class);
				it.putExtra("LoginId",mEphemeralData.mDevInfoList.get(mCurDevSelP).LoginId);
				it.putExtra("Snid", mEphemeralData.mDevInfoList.get(mCurDevSelP).SerialNumber);
				try {
					// UserName is a byte array decoded as GBK; if decoding throws, the username
					// field keeps whatever value it held before.
					username=new String(mEphemeralData.mDevInfoList.get(mCurDevSelP).UserName,"GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				it.putExtra("Name", username);
				it.putExtra("PassWord", mEphemeralData.mDevInfoList.get(mCurDevSelP).PassWord);
				startActivity(it);
				break;
			default:
				break;
			}
		}
	};
	//切换窗口
	private ListView.OnItemClickListener onChangeWndsLs = new ListView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int wndnum = position + 1;
			int i = (int) Math.pow(wndnum, 2.0);
			wndViews.onChangeWnds(wndViews.mPagePos, i, 0,false);
		}
	};

	/**
	 * View references for the split and stop controls, filled in initLayout.
	 */
	public class SplitView {
		Button btn_one;
		Button btn_four;
		Button btn_nine;
		Button btn_sixteen;
		Button btn_stop;
		Button btn_next_page;
		Button btn_pre_page;
		RelativeLayout rl_split;
	}

	/**
	 * Buttons of the PTZ pad; every one assigned in initLayout gets onMyPTZTL, which maps the
	 * button id to a command.
	 */
	class PTZHolder {
		Button btn_up = null;
		Button btn_down = null;
		Button btn_right = null;
		Button btn_left = null;
		Button btn_rightup = null;
		Button btn_leftup = null;
		Button btn_rightdown = null;
		Button btn_leftdown = null;
		Button btn_focus = null;
		Button btn_reduce_focus = null;
		Button btn_zoom = null;
		Button btn_reduce_zoom = null;
		Button btn_aperture = null;
		Button btn_reduce_aperture = null;
		Button btn_line = null;
	}

	/**
	 * Side function bar views; captureiv is the snapshot preview and alarm_show is the blinking
	 * alarm icon.
	 */
	class MainFucsHolder {
		ImageView ptz_iv;
		RelativeLayout ptz_ll;
		RelativeLayout capture_ll;
		RelativeLayout record_ll;
		RelativeLayout ptz_rl;
		ImageView capture_iv;
		ImageView record_iv;
		ImageView captureiv; 
		ImageView alarm_show;
	}

	/**
	 * Bottom bar views plus the intercom state. The intercom result message is sent only while
	 * bConnectMode is 0.
	 */
	class BottomFucsHolder {
		ImageButton audio_btn;
		ImageButton otherfucs;
		ImageButton r_playback_btn;
		ImageButton voicecom_btn;
		VoiceIntercom voiceIntercom = null;
		int bConnectMode = 0;
		AlertDialog voiceIntercomDlg = null;
	}

	/**
	 * Title views and the window-count popup with its grid adapter.
	 */
	class ChangeWndHolder {
		Button backBtn;
		Button fullWndBtn;
		TextView wndnoTv;
		GridView wndnumsgv;
		MyAdapter wndnumsAdapter;
		PopupWindow selectWndDlg;
	}

	class RightMenuHolder {
		LinearLayout mRightMenuLl;
	}

	/**
	 * System managers come first because initData and initLayout use them. The receiver is
	 * registered before initIntent, and the services are bound last. mMusicService and
	 * mPushService stay null until their connection callbacks run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wnds);
		
		Window win = WindowViewDlg.this.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		winParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED; // 锁屏时显示
		winParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD; // 解除键盘锁
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("device.state.action.broadcast");
		mBroadcastReciver = new MyBroadcastReciver();
		registerReceiver(mBroadcastReciver, intentFilter);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mThreads = Executors.newCachedThreadPool();
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY); 
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		initData();
		initLayout();
		initIntent();
		
        Intent it = new Intent(WindowViewDlg.this,MusicService.class);
        
        bindService(it, sc, BIND_AUTO_CREATE);
        Intent push = new Intent(WindowViewDlg.this,PushService.class);
        bindService(push, push_sc, BIND_AUTO_CREATE);
	}

	/**
	 * Registers this activity's alarm listener with NetSdk and enables alarm messages; onDestroy
	 * disables them again.
	 */
	private void initData() {
		
		mEphemeralData = EphemeralData.getInstance(this);
		mNetSdk = NetSdk.getInstance();
		malarmInfo = new AlarmInfoAll();
		malarmInfoAll = new SoftReference<AlarmInfoAll>(malarmInfo);
		mNetSdk.SetAlarmMessageCallBack();
		mNetSdk.setOnAlarmListener(OnMyAlarmLs);
		mNetSdk.onStopAlarmMsg(false);
		
		mFileUpdate = FileUpdate.getInstance();
		isOpen = this.getSharedPreferences("my_pref", Context.MODE_PRIVATE).getBoolean("disturb", false);
		mDBHelper = DBHelper.getInstance(this);
		// Fades from 0.1 to full opacity over 1000 ms, then reverses, repeating without end.
		alphaAnimation1 = new AlphaAnimation(0.1f,1.0f);
		alphaAnimation1.setDuration(1000);
		alphaAnimation1.setRepeatCount(AlphaAnimation.INFINITE);//无限重复
		alphaAnimation1.setRepeatMode(AlphaAnimation.REVERSE);
	}

	/**
	 * Looks up every view, wires the listeners and builds the helper objects. wndViews starts with
	 * one page and one window until LocalDevInit knows the channel count.
	 */
	private void initLayout() {
		wnd_title_rl = (RelativeLayout) findViewById(R.id.title);
		mSplitView = new SplitView();

		mSplitView.btn_one = (Button) findViewById(R.id.wnd_one);
		mSplitView.btn_four = (Button) findViewById(R.id.wnd_four);
		mSplitView.btn_nine = (Button) findViewById(R.id.wnd_nine);
		mSplitView.btn_sixteen = (Button) findViewById(R.id.wnd_sixteen);
		mSplitView.btn_stop = (Button) findViewById(R.id.stop);
		playstate_tv = (AlwaysMarqueeTextView) findViewById(R.id.playstate);
		mStreamSet = (ImageView) findViewById(R.id.stream);
		mStreamSet.setOnClickListener(MyOnClickListener);
		mSplitView.btn_one.setOnClickListener(MyOnClickListener);
		mSplitView.btn_four.setOnClickListener(MyOnClickListener);
		mSplitView.btn_nine.setOnClickListener(MyOnClickListener);
		mSplitView.btn_sixteen.setOnClickListener(MyOnClickListener);
		mSplitView.btn_stop.setOnClickListener(MyOnClickListener);

		wndViews = (MyWindowViews) findViewById(R.id.mywndviews);
		wndViews.setViewPageCount(1);
		wndViews.onChangeWnds(1, 1, 0,false);
		wndViews.setOneCallBack(myOneCallBack);
		wndViews.setMyAddListener(myAddListener);
		wndViews.setOnPlayStateListener(onPlayStateLs);
		wndViews.setMyPlayListener(myPlayListener);
		wndViews.setOnPageChangeListener(myPageChgLs);

		mMainFucsHolder = new MainFucsHolder();
		main_fucs = (ScrollView)findViewById(R.id.main_fucs);
		mMainFucsHolder.ptz_ll = (RelativeLayout) findViewById(R.id.ptz_ll);
		mMainFucsHolder.capture_ll = (RelativeLayout) findViewById(R.id.capture_ll);
		mMainFucsHolder.record_ll = (RelativeLayout) findViewById(R.id.record_ll);
		mMainFucsHolder.ptz_rl = (RelativeLayout) findViewById(R.id.ptz_rl);
		mMainFucsHolder.ptz_iv = (ImageView) findViewById(R.id.ptz_iv);
		mMainFucsHolder.capture_iv = (ImageView) findViewById(R.id.capture_iv);
		mMainFucsHolder.record_iv = (ImageView) findViewById(R.id.record_iv);
		mMainFucsHolder.captureiv=(ImageView) findViewById(R.id.capture_show);
		mMainFucsHolder.alarm_show= (ImageView)findViewById(R.id.alarm_show);
		mMainFucsHolder.ptz_ll.setOnClickListener(onMainFucsClick);
		mMainFucsHolder.capture_ll.setOnClickListener(onMainFucsClick);
		mMainFucsHolder.record_ll.setOnClickListener(onMainFucsClick);
		mMainFucsHolder.alarm_show.setOnClickListener(onMainFucsClick);
		

		mPTZHolder = new PTZHolder();
		mPTZHolder.btn_up = (Button) findViewById(R.id.ptz_up);
		mPTZHolder.btn_down = (Button) findViewById(R.id.ptz_down);
		mPTZHolder.btn_left = (Button) findViewById(R.id.ptz_left);
		mPTZHolder.btn_right = (Button) findViewById(R.id.ptz_right);
		mPTZHolder.btn_zoom = (Button) findViewById(R.id.ptz_jia_zoom);
		mPTZHolder.btn_reduce_zoom = (Button) findViewById(R.id.ptz_jian_zoom);
		mPTZHolder.btn_focus = (Button) findViewById(R.id.ptz_jia_focus);
		mPTZHolder.btn_reduce_focus = (Button) findViewById(R.id.ptz_jian_focus);
		mPTZHolder.btn_aperture = (Button) findViewById(R.id.ptz_jia_aperture);
		mPTZHolder.btn_reduce_aperture = (Button) findViewById(R.id.ptz_jian_aperture);
		mPTZHolder.btn_line = (Button) findViewById(R.id.ptz_center);
		mPTZHolder.btn_up.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_down.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_left.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_right.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_zoom.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_reduce_zoom.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_focus.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_reduce_focus.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_aperture.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_reduce_aperture.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_line.setOnTouchListener(onMyPTZTL);

		mBottomFucsHolder = new BottomFucsHolder();
		bottomtr = (TableRow) findViewById(R.id.bottomtr);
		mBottomFucsHolder.audio_btn = (ImageButton) findViewById(R.id.audio);
		mBottomFucsHolder.r_playback_btn = (ImageButton) findViewById(R.id.y_playback);
		mBottomFucsHolder.voicecom_btn = (ImageButton) findViewById(R.id.voicecom);
		mBottomFucsHolder.otherfucs = (ImageButton) findViewById(R.id.otherfucs);
		mBottomFucsHolder.audio_btn.setOnClickListener(onBottomFucsClick);
		mBottomFucsHolder.r_playback_btn.setOnClickListener(onBottomFucsClick);
		mBottomFucsHolder.voicecom_btn.setOnClickListener(onBottomFucsClick);
		mBottomFucsHolder.otherfucs.setOnClickListener(onBottomFucsClick);

		// A single VoiceIntercom, built with mHandler, is reused for every session. It is prepared
		// and started in onStartVoiceIntercom and stopped and released in onStopVoiceIntercom and
		// onClear.
		AudioParam audioParam = getAudioParam();
		mBottomFucsHolder.voiceIntercom = new VoiceIntercom(mHandler,
				audioParam, this);

		mChangeWndHolder = new ChangeWndHolder();
		changell = (LinearLayout) findViewById(R.id.change_wnd);
		mChangeWndHolder.backBtn = (Button) findViewById(R.id.back_btn);
		mChangeWndHolder.backBtn.setOnClickListener(MyOnClickListener);
		mChangeWndHolder.fullWndBtn = (Button) findViewById(R.id.full_wnd_btn);
		mChangeWndHolder.fullWndBtn.setOnClickListener(MyOnClickListener);
		mChangeWndHolder.wndnoTv = (TextView) findViewById(R.id.wndno_title);
		View wnd_layout = LayoutInflater.from(this).inflate(R.layout.changewnd,null);
		mChangeWndHolder.wndnumsAdapter = new MyAdapter(this);
		mChangeWndHolder.wndnumsAdapter.setType(0);
		mChangeWndHolder.wndnumsgv = (GridView) wnd_layout.findViewById(R.id.wndnums_gv);
		mChangeWndHolder.wndnumsgv.setAdapter(mChangeWndHolder.wndnumsAdapter);
		mChangeWndHolder.wndnumsgv.setOnItemClickListener(onChangeWndsLs);
		// A 200 by 200 pixel popup; the background drawable together with outside-touchable and
		// focusable lets a tap outside dismiss it.
		mChangeWndHolder.selectWndDlg = new PopupWindow(wnd_layout, 200, 200);
		mChangeWndHolder.selectWndDlg.setAnimationStyle(R.style.mypopwindow_anim_style);
		mChangeWndHolder.selectWndDlg.setBackgroundDrawable(new BitmapDrawable());
		mChangeWndHolder.selectWndDlg.setOutsideTouchable(true);
		mChangeWndHolder.selectWndDlg.setFocusable(true);

		
		mRightMenuHolder = new RightMenuHolder();
		mRightMenuHolder.mRightMenuLl = (LinearLayout) findViewById(R.id.monitor_menu);
		
		// Built once, as a bare spinner on a transparent background that a touch outside cannot
		// cancel.
		if (mWaitDlg == null) {
			mWaitDlg = new Dialog(WindowViewDlg.this);
			mWaitDlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			ProgressBar pb = new ProgressBar(WindowViewDlg.this);
			mWaitDlg.setContentView(pb);
			mWaitDlg.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * The starter passes devid (index into mDevInfoList), chnid (channel and window index) and
	 * bOpened (channel already open, so no open is issued); the extras default to -1, -1 and
	 * false.
	 */
	private void initIntent() {
		Intent it = getIntent();
		int devid = it.getIntExtra("devid", -1);
		int chnid = it.getIntExtra("chnid", -1);
		boolean bOpened = it.getBooleanExtra("bOpened", false);
		LocalDevInit(devid, chnid, bOpened);
	}

	/**
	 * Switches the screen to a device and channel. It may arm alarms, stops the previous device
	 * when it differs, opens the requested channel, and sizes the pages to the device's channel
	 * count.
	 */
	private void LocalDevInit(int devid, int chnid, boolean bOpened) {
		mCurDevSelP = devid;
		mCurWndNo = chnid;
		wndViews.setCurWndSel(chnid);
		//如果信息已经存在并报警抓拍开启
		if (mEphemeralData.mDevInfoList.get(mCurDevSelP).SerialNumber != null&&mDBHelper.getAlarmable(mEphemeralData
				.mDevInfoList.get(mCurDevSelP).SerialNumber)) {
			mNetSdk.SetupAlarmChan(mEphemeralData.mDevInfoList.get(mCurDevSelP).LoginId);
		}
		
		// miOldDevSelP starts at -1, so the first device shown stops nothing. Moving to a
		// different device stops that device's playing channels and resets them to ChnNotOpen.
		if (miOldDevSelP >= 0 && miOldDevSelP != devid) {// 解绑前一个
			mEphemeralData.mDevInfoList.get(miOldDevSelP).bCurPlay = false;// 前一个不设为当前播放设备
			mbStopCurAllVideo = true;
		} else {
			mbStopCurAllVideo = false;	
		}

		if (mbStopCurAllVideo) {
			if(mEphemeralData!=null){
				if(mEphemeralData.mDevInfoList!=null){
					if(mEphemeralData.mDevInfoList.get(miOldDevSelP)!=null){
						for (int j = 0; j < mEphemeralData.mDevInfoList.get(miOldDevSelP).ChnInfoList.size(); j++) {
			
							if (mEphemeralData.mDevInfoList.get(miOldDevSelP).ChnInfoList.get(j).devStatus == Config.DevStatus.ChnOpened) {
								mNetSdk.onStopRealPlay(mEphemeralData.mDevInfoList.get(miOldDevSelP).ChnInfoList.get(j).Playhandle);
							}
							mEphemeralData.mDevInfoList.get(miOldDevSelP).ChnInfoList.get(j).devStatus = Config.DevStatus.ChnNotOpen;
						}
					}
				}
			}
			
			// Clears every window of the previous device before the new device's channels are
			// drawn.
			wndViews.onDestroy();
		}

		playstate_tv.setText((getString(R.string.channel))+":" + (chnid+1) +" "+ getString(R.string.opening_channel));// 播放情况提示
		
		// Opened before the pages are sized; the open work runs on the pool, so it does not wait
		// for the layout.
		onOpenChannel(chnid, bOpened);
		mChangeWndHolder.wndnoTv.setText((chnid + 1) + "");// （顶部窗口号）
		
		mChns = mEphemeralData.mDevInfoList.get(devid).ChnInfoList.size();//通道总数
		// With four windows per page, chnid 5 gives page 1, and mChns 6 gives ((6-1)/4)+1 = 2
		// pages. With the default single window, the same values give page 5 of 6.
		int item = chnid / mSplitWnds;//窗口号/子窗口数量得到当前的第item页
		mPageCount = ((mChns - 1) / mSplitWnds) + 1;//计算页数
		wndViews.setViewPageCount(mPageCount);//设置适配器的页数
		wndViews.setCurPageItem(item);//设置当前页
		
		// Bounded by both the channel count and the number of views, so a device with more
		// channels than views never indexes past the array.
		for (int i = 0; i < mChns&&i<wndViews.views.length; i++) {

			wndViews.views[i].setShowPlayBtn(true);
			wndViews.onChangeWnds(mChns, mSplitWnds, 0,false);
		}
		// Marks the new device as playing and remembers it, so the next call can stop it when the
		// device changes.
		mEphemeralData.mDevInfoList.get(devid).bCurPlay = true;
		miOldDevSelP = devid;
		wndViews.requestFocus();
	}
	/**
	 * Same page setup as LocalDevInit, but with a channel count given by the caller and no device
	 * switch, alarm setup or previous-device stop.
	 */
	private void DemonstrationDevInit(int chnid, int chns) {

		playstate_tv.setText((getString(R.string.channel))+":" + (chnid+1) +" "+ getString(R.string.opening_channel));// 播放情况提示
		
		onOpenChannel(chnid, false);
		mChangeWndHolder.wndnoTv.setText((chnid + 1) + "");// （顶部窗口号）
		mChns = chns;//通道总数
		int item = chnid / mSplitWnds;//窗口号/子窗口数量得到当前的第item页
		mPageCount = ((mChns - 1) / mSplitWnds) + 1;//计算页数
		wndViews.setViewPageCount(mPageCount);//设置适配器的页数
		wndViews.setCurPageItem(item);//设置当前页
		
		for (int i = 0; i < mChns&&i<wndViews.views.length; i++) {

			wndViews.views[i].setShowPlayBtn(true);
			wndViews.onChangeWnds(mChns, mSplitWnds, 0,false);
		}
		wndViews.requestFocus();
	}
	/**
	 * Fixed capture settings handed to VoiceIntercom in initLayout.
	 */
	public AudioParam getAudioParam() {
		AudioParam audioParam = new AudioParam();
		//mFrequency是音频采样率
		audioParam.mFrequency = 8000;
		//mChannel是采样通道
		audioParam.mChannel = 2;
		//mSampBit是采样定度
		audioParam.mSampBit = 2;
		
		return audioParam;
	}
	/**
	 * Maps a PTZ button id to a command and sends it for the channel of mCurWndNo on the current
	 * device; bstop false starts the motion and true stops it.
	 */
	private void onContrlPTZ(int id, boolean bstop) {
		long lPTZCommand = -1;
		String ptz_str = "";
		switch (id) {
		case R.id.ptz_up:
			lPTZCommand = Config.PTZ_ControlType.TILT_UP;
			ptz_str = getString(R.string.tilt_up);
			break;
		case R.id.ptz_left:
			lPTZCommand = Config.PTZ_ControlType.PAN_LEFT;
			ptz_str = getString(R.string.pan_left);
			break;
		// The center button sends TILT_UP and then TILT_DOWN with the same start or stop flag, and
		// returns without a label.
		case R.id.ptz_center:
			lPTZCommand = Config.PTZ_ControlType.TILT_UP;
			mNetSdk.PTZControl(mEphemeralData.mDevInfoList.get(mCurDevSelP).LoginId,mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(mCurWndNo).ChannelNo, lPTZCommand,
							bstop, 4L, 0L, 0L);
			lPTZCommand = Config.PTZ_ControlType.TILT_DOWN;
			mNetSdk.PTZControl(mEphemeralData.mDevInfoList.get(mCurDevSelP).LoginId, mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(mCurWndNo).ChannelNo, lPTZCommand,
							bstop, 4L, 0L, 0L);
			return;
		case R.id.ptz_down:
			lPTZCommand = Config.PTZ_ControlType.TILT_DOWN;
			ptz_str = getString(R.string.tilt_down);
			break;
		case R.id.ptz_right:
			lPTZCommand = Config.PTZ_ControlType.PAN_RIGHT;
			ptz_str = getString(R.string.pan_right);
			break;
		case R.id.ptz_jia_zoom:
			lPTZCommand = Config.PTZ_ControlType.ZOOM_IN;
			ptz_str = getString(R.string.zoom) + " +";
			break;
		case R.id.ptz_jian_zoom:
			lPTZCommand = Config.PTZ_ControlType.ZOOM_OUT;
			ptz_str = getString(R.string.zoom) + " -";
			break;
		case R.id.ptz_jia_focus:
			lPTZCommand = Config.PTZ_ControlType.FOCUS_FAR;
			ptz_str = getString(R.string.focus) + " +";
			break;
		case R.id.ptz_jian_focus:
			lPTZCommand = Config.PTZ_ControlType.FOCUS_NEAR;
			ptz_str = getString(R.string.focus) + " -";
			break;
		case R.id.ptz_jia_aperture:
			lPTZCommand = Config.PTZ_ControlType.IRIS_OPEN;
			ptz_str = getString(R.string.aperture) + " +";
			break;
		case R.id.ptz_jian_aperture:
			lPTZCommand = Config.PTZ_ControlType.IRIS_CLOSE;
			ptz_str = getString(R.string.aperture) + " -";
			break;
		}
		// An id matched by no case keeps the initial -1, which this check rejects, so nothing is
		// sent.
		if (lPTZCommand >= 0) {
			//向设备发送PTZ控制指令
			mNetSdk.PTZControl(mEphemeralData.mDevInfoList.get(mCurDevSelP).LoginId,mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(mCurWndNo).ChannelNo, lPTZCommand,
					bstop, 4L, 0L, 0L);
		}
	}

	/**
	 * Opens one channel in the background. It does nothing for a negative channel, when bOpened is
	 * set, or without a current device. The worker reads mCurDevSelP and mStreamType when it runs,
	 * not when it is queued.
	 */
	private void onOpenChannel(final int chnid, final boolean bOpened) {
		if (chnid >= 0 && !bOpened && mCurDevSelP >= 0) {
			if (mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(
					chnid).devStatus == Config.DevStatus.ChnOpening) {
				Toast.makeText(this, R.string.opening_channel,
						Toast.LENGTH_SHORT).show();
			} else {
				final Message msg = Message.obtain();
				// devStatus becomes ChnOpening on the calling thread before the work is queued. A second
				// request for the same channel then sees ChnOpening and only shows a toast, so the channel
				// is never opened twice.
				mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList
						.get(chnid).devStatus = Config.DevStatus.ChnOpening;
				if (mThreads != null) {
					mThreads.execute(new Runnable() {
						@Override
						public void run() {
							// Stream choice is stored in the channel info right before the call,
							// so onRealPlay uses the current toggle value.
							mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(chnid).nStream=mStreamType;
							long handleid = mNetSdk.onRealPlay(chnid,mEphemeralData.mDevInfoList.get(mCurDevSelP).LoginId,
											mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(chnid));
							
							// Once onDestroy has shut the pool down, the result is dropped without
							// any state change or message.
							if (!mThreads.isShutdown()) {
								System.out.println("handleid:"+handleid);
								// Only a positive handle counts as success. On success the channel
								// moves to ChnOpened and stores the handle that later stop calls use.
								if (handleid > 0) {
									mNetSdk.setDataCallback(handleid);
									mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList
											.get(chnid).devStatus = Config.DevStatus.ChnOpened;
									mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList
											.get(chnid).Playhandle = handleid;
									
									// The window view is started from this worker thread, while
									// the UI text changes through message 3.
									wndViews.views[chnid].onPlay();
									
									//发送丢包指令
									mNetSdk.LoseData(chnid, false);
									// 通知界面，打开播放成功；
									msg.arg1 = chnid;
									msg.arg2 = 1;
									msg.what = 3;
									mHandler.sendMessage(msg);
								} else {
									// 通知界面，打开播放失败;
									
									if(mCurDevSelP>=0){
										if(mEphemeralData!=null){
											if(mEphemeralData.mDevInfoList!=null){
												if(mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList!=null){
													// On failure the channel returns to ChnNotOpen, so the play
													// button or the next open pass can try it again.
													mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(chnid).devStatus = Config.DevStatus.ChnNotOpen;// 播放失败
													msg.arg1 = chnid;
													msg.arg2 = 2;
													msg.what = 3;
													mHandler.sendMessage(msg);
													mNetSdk.onStopRealPlay(mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList	.get(chnid).Playhandle);
													System.out.println("打开失败");
												}
											}
										}
									}

								}
							}
						}

					});
				}
			}
		}
	}

	/**
	 * Stops the view and closes the SDK stream with the stored handle, whatever the status. It
	 * then marks the channel ChnNotOpen, but only if the device has that many channels. It is
	 * called from pool threads by onStopAllChannel.
	 */
	private void onCloseChannel(int chnid) {
		// wndViews.views is indexed directly, so channel numbers of CHN_MAX or more are never touched
		// here.
		if (chnid < Config.CHN_MAX) {
			wndViews.views[chnid].onStop();
			
			
				if (mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.size() > chnid) {
					mNetSdk.onStopRealPlay(mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(chnid).Playhandle);
					mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(chnid).devStatus = Config.DevStatus.ChnNotOpen;
				}
			
		}
	}


	/**
	 * Opens the channels of page pos in a pool task while holding mVideoOpenLock, then posts 8 to
	 * dismiss the spinner.
	 */
	private void onOpenAllChannel(final int splitwnds, final int chns, final int pos) {
		if (mWaitDlg.isShowing() == false) {
			mWaitDlg.show();
		}

		mThreads.execute(new Runnable() {
			public void run() {
				synchronized (mVideoOpenLock) {
					// A full page is used when (pos+1)*splitwnds fits inside chns. For example,
					// split 4 with 6 channels gives channels 0 to 3 on page 0. Page 1 gives 8 > 6,
					// so the else branch opens channels 4 and 5.
					if (((pos + 1) * splitwnds) <= chns) {
						for (int i = 0; i < splitwnds; i++) {
							int chnid = pos * splitwnds + i;
							

							OutputDebug.OutputDebugLogD("WindowView","chnid:" + chnid);
							// Only channels in ChnNotOpen or ChnOpenFai are opened. A channel already playing
							// or opening just receives the LoseData call.
							if (mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(chnid).devStatus == Config.DevStatus.ChnNotOpen || (mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList
									.get(chnid).devStatus == Config.DevStatus.ChnOpenFai)) {
								Message msg = Message.obtain();
								msg.arg1 = chnid;
								msg.what = 6;
								mHandler.sendMessage(msg);
								// onOpenChannel queues its own task, so the lock covers issuing
								// the requests, not their completion; the one-second sleep is the
								// only spacing between opens.
								onOpenChannel(chnid, false);// 打开视频
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}else{
								mNetSdk.LoseData(chnid, false);//发送丢包指令
							}
						}
					} else {
						for (int i = pos * splitwnds; i < mChns; i++) {
							if (mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(i).devStatus == Config.DevStatus.ChnNotOpen || (mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList
									.get(i).devStatus == Config.DevStatus.ChnOpenFai)) {
								Message msg = Message.obtain();
								msg.arg1 = i;
								msg.what = 6;
								mHandler.sendMessage(msg);
								onOpenChannel(i, false);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}else{
								mNetSdk.LoseData(i, false);//发送丢包指令
							}
						}
					}
					mVideoOpenLock.notifyAll();// 发通知去唤醒
					mHandler.sendEmptyMessage(8);
				}
			}
		});
	}

	/**
	 * Closes channels in a pool task under mVideoOpenLock without showing the spinner.
	 */
	private void onStopAllChannel(final int splitwnds, final int chns, final int pos) {
		mThreads.execute(new Runnable() {
			public void run() {
				synchronized (mVideoOpenLock) {
					// A full page closes only that page's channels. A partial last page takes the
					// else branch and closes channels 0 to chns-1; for example, split 4, 6
					// channels and page 1 closes all six.
					if (((pos + 1) * splitwnds) <= chns) {
						for (int i = 0; i < splitwnds; i++) {
							int chnid = (pos * splitwnds) + i;
							onCloseChannel(chnid);
						}
					} else {
						for (int i = 0; i < chns; i++) {
							onCloseChannel(i);
						}
					}
				}

			}
		});

	}

	/**
	 * The PTZ panel counts as shown only when ptz_rl is VISIBLE.
	 */
	private boolean isPTZShowing() {
		return (mMainFucsHolder.ptz_rl.getVisibility() == View.VISIBLE);
	}

	private void setPTZShow(boolean bShow) {
		if (bShow) {
			mMainFucsHolder.ptz_rl.setVisibility(View.VISIBLE);
		} else {
			mMainFucsHolder.ptz_rl.setVisibility(View.GONE);
		}
	}

	/**
	 * Decodes the saved image into the preview, plays the pop-in animation and posts message 1
	 * after 2000 ms to hide it again.
	 */
	private void onShowPicture(String filename) {
		Bitmap bitmap = BitmapFactory.decodeFile(filename);
		mMainFucsHolder.captureiv.setImageBitmap(bitmap);
		mMainFucsHolder.captureiv.setVisibility(View.VISIBLE);
		final Animation translateAnimation = AnimationUtils.loadAnimation(this,R.anim.popshow_anim2);
		mMainFucsHolder.captureiv.setAnimation(translateAnimation);
		translateAnimation.start();
		mHandler.sendEmptyMessageDelayed(1, 2000);

	}

	/**
	 * Saves the music level, then routes sound to the earpiece in call mode. Brands containing
	 * "Meizu" only switch to communication mode. Other brands also set the call volume to the
	 * stored "volume" preference, 8 by default. The screen wake lock is dropped and the proximity
	 * sensor registered, so the screen can go dark near the face.
	 */
	private void onStartVoiceIntercom() {
		mCurVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		int intercom_volume = getSharedPreferences("my_pref", Context.MODE_PRIVATE)
				.getInt("volume", 8);
		if (Build.BRAND.contains("Meizu")) {
			mAudioManager.setSpeakerphoneOn(false);
			mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			mAudioManager.setSpeakerphoneOn(false);
			mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
					intercom_volume, 0);
			this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			mAudioManager.setMode(AudioManager.MODE_IN_CALL);
		}
		releaseWakeLock();
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		mThreads.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (mVoiceOpenLock) {
					
					if (mCurDevSelP >= 0) {

						Message msg = mHandler.obtainMessage(2);
						
						// A new SDK intercom is requested only when no handle is held, so a
						// repeated start reuses the existing one.
						if (lVoiceHandle <= 0) {
							lVoiceHandle = mNetSdk.StartVoiceComMR(
									mEphemeralData.mDevInfoList.get(mCurDevSelP).LoginId,
											0);
						}
						if (!mThreads.isShutdown()) {
							if (lVoiceHandle > 0) {
								msg.obj = 1;
								// The audio pipeline starts only if prepare succeeds; the handle
								// check alone decides between result 1 and 2.
								if (mBottomFucsHolder.voiceIntercom.prepare())
									mBottomFucsHolder.voiceIntercom.start(lVoiceHandle);
							} else {
								msg.obj = 2;
							}
							if (mBottomFucsHolder.bConnectMode == 0)
								msg.sendToTarget();
						}
					}
					
				}
			}
		});

	}

	/**
	 * Undoes onStartVoiceIntercom: sensor and proximity lock off, speakerphone on, normal mode,
	 * and music as the volume stream. The music level saved at start is then restored, and finally
	 * the audio pipeline and SDK handle are closed.
	 */
	private void onStopVoiceIntercom() {
		mSensorManager.unregisterListener(this);
		if (mShutLock != null && mShutLock.isHeld() == true) {
			mShutLock.release();
			mShutLock = null;
		}

		mAudioManager.setSpeakerphoneOn(true);
		// The value saved under "volume" is the music stream level read before the restore; the
		// next intercom start applies it to the call stream.
		int intercom_volume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				mCurVolume, 0);
		SharedPreferences volume = getSharedPreferences("my_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = volume.edit();
		edit.putInt("volume", intercom_volume);
		edit.commit();
		
		
		mBottomFucsHolder.voiceIntercom.stop();
		mBottomFucsHolder.voiceIntercom.release();
		if (lVoiceHandle > 0) {	
			mNetSdk.StopVoiceCom(lVoiceHandle);
			lVoiceHandle = 0;
		}
		mBottomFucsHolder.voicecom_btn.setImageResource(R.drawable.voicecom_sel);
	}
	
	/**
	 * Consumes every key by always returning true. Back first leaves landscape. In portrait it
	 * needs two presses within 3000 ms, and then it clears with type 2 and moves the task to the
	 * background without finishing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int index = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{
				if (!mExit) {
					mExit = true;
					Toast.makeText(this, R.string.keyback_bground, Toast.LENGTH_SHORT).show();
					// A local timer separate from the field timer; its task clears mExit and
					// cancels this timer.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							mExit = false;
							timer.cancel();
						}
					}, 3000);
				} else {//按返回键关闭窗口
					onClear(2);
					moveTaskToBack(true);
				}
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys step the music stream by one.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					++index, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					--index, AudioManager.FLAG_SHOW_UI);
			break;
		}
		return true;
	}

	
	
	/**
	 * Landscape hides the side bar, bottom bar, split row and title so the video fills the screen;
	 * portrait shows them again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
			// 切换为横屏
			main_fucs.setVisibility(View.GONE);
			bottomtr.setVisibility(View.GONE);
			changell.setVisibility(View.GONE);
			wnd_title_rl.setVisibility(View.GONE);	
		}
		if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
			// 切换为竖屏
			main_fucs.setVisibility(View.VISIBLE);
			bottomtr.setVisibility(View.VISIBLE);
			changell.setVisibility(View.VISIBLE);
			wnd_title_rl.setVisibility(View.VISIBLE);
		}
		 super.onConfigurationChanged(newConfig);  
	}

	/**
	 * Creates and acquires the lock only when none is held, so the repeated onResume calls do not
	 * stack locks. It keeps the screen on and turns it on when acquired.
	 */
	private void acquireWakeLock() {
		if (mWakeLock == null) {
			mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,getClass().getCanonicalName());
			mWakeLock.acquire();
		}
	}

	/**
	 * Releases and forgets the lock so that acquireWakeLock builds a fresh one; called from
	 * onPause and at intercom start.
	 */
	private void releaseWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld() == true) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	/**
	 * Called by NetSdk for each device alarm. It builds a text from the event name and time,
	 * blinks and sounds through message 101, and stores the alarm for the list dialog.
	 */
	private NetSdk.OnAlarmListener OnMyAlarmLs = new NetSdk.OnAlarmListener() {
		@SuppressLint("UseSparseArrays") @Override
		public void onAlarm(long loginid, int ichannel,
				int iEvent, int iStatus, int[] time) {
			// Alarms are ignored while an intercom handle is live or while the current window's
			// audio is on (state 1), and so are events that Config.AlarmEvent has no text for.
			if(!(lVoiceHandle > 0) && iEvent < Config.AlarmEvent.length){
				// Alarms are also skipped while the selected window is listening.
				if (wndViews.views[mCurWndNo].getAudioState() != 1) {
					StringBuilder sb = new StringBuilder();
					sb.append(getString(Config.AlarmEvent[iEvent]));
					sb.append(" ");
					// The text uses time[0], time[1]+1 and time[2] for the date and time[4] to
					// time[6] for the clock; time[3] is not used.
					sb.append(String.format("%04d-%02d-%02d %02d:%02d:%02d",
									time[0], time[1] + 1, time[2],
									time[4], time[5], time[6]));
					System.out.println("报警:"+sb.toString());
					mHandler.sendEmptyMessage(101);
					synchronized (malarmInfoAll) {
						// Each alarm is stored as a one-entry map under key 0, which the alarm
						// icon handler later reads back by inner index.
						HashMap<Integer, AlarmInfo> alarmInfomap = new HashMap<Integer, AlarmInfo>();
						AlarmInfo alarmInfo = new AlarmInfo();
						alarmInfo.iChannel = ichannel;
						alarmInfo.iEvent = iEvent;
						alarmInfo.iStatus = iStatus;
						alarmInfo.time = time;
						alarmInfomap.put(0, alarmInfo);
						System.out.println("softRefrence:"+malarmInfoAll.get());
						if (malarmInfoAll != null && malarmInfoAll.get() != null) {
							AlarmInfoAll alarmInfoAll = malarmInfoAll.get();
							alarmInfoAll.getAlarmInfoList().add(alarmInfomap);
						}
						// Floating window and push message fire only when the list has just
						// reached exactly one entry, meaning the first alarm since the list was
						// last emptied; later alarms only blink and sound.
						if (malarmInfoAll.get().getAlarmInfoList() != null&& malarmInfoAll.get().getAlarmInfoList().size() == 1) {
							
							// The floating window is held back only when "disturb" is on and
							// MyUtils.checkdate returns true.
							if(!isOpen||(isOpen&&!MyUtils.checkdate(WindowViewDlg.this))){
								Intent intent = new Intent(WindowViewDlg.this,FloatWindowService.class);
								intent.putExtra("msg", sb.toString());
								startService(intent);
							}
							try {
								mPushService.onPushMsg(getString(R.string.fuc_alarm), sb.toString());
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	};

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		float range = event.values[0];  
        // A reading equal to the sensor's maximum range is treated as nothing near, and the
        // proximity lock is released. Any closer reading takes the lock once and keeps it until the
        // next far reading.
        if(range == mSensor.getMaximumRange()){
            if(mShutLock!=null && mShutLock.isHeld() == true){  
            	mShutLock.release();    
                mShutLock = null;  
            }  
        }else{   
            if(mShutLock == null){  
                mShutLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, this.getClass().getCanonicalName());  
                mShutLock.acquire();  
            }  
        }  
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	/**
	 * Runs on return after onStop, not on the first start.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		OutputDebug.OutputDebugLogD("WindowView", "onRestart");
		// On return, the current channel is reopened only when it exists and is not already
		// playing (ChnOpened).
		if (mCurWndNo>=0 && mCurDevSelP >= 0 && mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.size() > mCurWndNo&&mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList
				.get(mCurWndNo).devStatus != Config.DevStatus.ChnOpened) {
				onOpenChannel(mCurWndNo, false);
				
				try {
					// A notification is shown through the push service only when the channel is
					// reopened.
					mPushService.showCzNotify();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
		}
	}
	@Override
	protected void onResume() {
		OutputDebug.OutputDebugLogD("WindowView", "onResume");
		super.onResume();
		
		// The screen is kept on while visible; the matching release is in onPause.
		acquireWakeLock();
	}
	@Override
	protected void onPause() {
		// The spinner is dismissed on leaving, so it is not left over the screen when the user
		// comes back.
		mWaitDlg.dismiss();
		OutputDebug.OutputDebugLogD("WindowView", "onPause");
		super.onPause();
		
		releaseWakeLock();
	}
	@Override
	protected void onStop() {
		OutputDebug.OutputDebugLogD("WindowView", "stop");
		super.onStop();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.print("WindowView:I received new Intent");
	}	
	/**
	 * Order matters. The window cleanup task is queued before shutdown, and a shut-down pool still
	 * runs tasks already submitted but rejects new ones. Alarm messages are turned off, both
	 * services are unbound and nulled, and the floating window service is stopped.
	 */
	@Override
	protected void onDestroy() {
		OutputDebug.OutputDebugLogD("WindowView", "destroy");
		malarmInfo = null;
		mSensorManager.unregisterListener(this);
		mNetSdk.onStopAlarmMsg(true);
		mMusicService.destory();
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		mThreads.execute(new Runnable() {
			@Override
			public void run() {
				wndViews.onDestroy();
			}
		});
		if (mBroadcastReciver != null) {
			unregisterReceiver(mBroadcastReciver);
		}
		mThreads.shutdown();
		if (sc != null) {
			unbindService(sc);
			sc = null;
		}
		if (push_sc != null) {
			unbindService(push_sc);
			push_sc = null;
		}
		Intent intent = new Intent(this,FloatWindowService.class);
		stopService(intent);
		super.onDestroy();
	}

	/**
	 * Reacts only to state 0 of the device state broadcast. It invalidates the device, window and
	 * intercom handle before posting 5, so the teardown that follows sees no device.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("device.state.action.broadcast")) {
				int state = intent.getIntExtra("state", -1);
				switch (state) {
				case 0:// 设备断开：当前设备和对讲句柄置为无效
					mCurDevSelP = -1;
					mCurWndNo = 0;
					lVoiceHandle = 0;
					mHandler.sendEmptyMessage(5);
					break;
				}
			}
		}
	}

	/**
	 * Tears down the intercom and every channel of the current device on the pool, then posts 7
	 * with type so the handler decides what follows. The status text changes at once on the
	 * calling thread, before the worker finishes.
	 */
	private void onClear(final int type) {

		mThreads.execute(new Runnable() {
			@Override
			public void run() {

				// Without a valid device index, for example after a disconnect, only message 7 is
				// posted.
				if (mEphemeralData != null && mEphemeralData.mDevInfoList != null && mCurDevSelP >= 0 && (mEphemeralData.mDevInfoList.size() > mCurDevSelP)
						&& mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList != null && mEphemeralData.mDevInfoList!=null &&mEphemeralData.mDevInfoList.get(mCurDevSelP)!=null) {
					mNetSdk.StopVoiceCom(lVoiceHandle);
					mBottomFucsHolder.voiceIntercom.stop();
					mBottomFucsHolder.voiceIntercom.release();
					lVoiceHandle = 0;
					
					// Bounded by both the channel count and the number of views.
					for (int j = 0; j < mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.size()
							&& j < wndViews.views.length; j++) {

						if (mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(j).devStatus == Config.DevStatus.ChnOpened) {
							wndViews.views[j].onStop();
							mNetSdk.onStopRealPlay(mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(j).Playhandle);
							mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(j).devStatus = Config.DevStatus.ChnNotOpen;
						}
						// Every channel ends ChnNotOpen whether it was opened, opening or failed,
						// so a later open pass tries each one again.
						mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(j).devStatus = Config.DevStatus.ChnNotOpen;
						wndViews.views[j].setShowPlayBtn(true);
						wndViews.views[j].DrawPlay();
						// 检查录像情况
						if (wndViews.views[j].getRecordState() == 3) {
							wndViews.views[j].onStopRecord();
						}
						if (wndViews.views[j].getAudioState() == 1) {
							wndViews.views[j].setAudioCtrl(0);
						}
					}

				}
				Message msg = Message.obtain();
				msg.what = 7;
				msg.arg1 = type;
				mHandler.sendMessage(msg);

			}
		});
		playstate_tv.setText(R.string.stop);
	}
}
