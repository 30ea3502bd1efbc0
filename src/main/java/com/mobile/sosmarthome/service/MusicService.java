/*
 * Plays an alarm ringtone for bound callers, with a quiet-hours check and an optional time limit.
 * onCreate reads the saved preferences and builds the player: the bundled ringtone when no URI is
 * saved, none when it is "mute", otherwise the picked URI. onplay skips playback inside the quiet
 * window or at zero notification volume, then loops the player and starts a one-second Timer whose
 * ticks reach MyHandler on the main thread. The handler counts seconds down and pauses at zero
 * unless infinite loop is set; once isPause is set, the next tick cancels the timer.
 */
package com.mobile.sosmarthome.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.utils.OutputDebug;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

public class MusicService extends Service implements SoundPool.OnLoadCompleteListener{

	private MyHandler mHandler = null;
	private Timer timer;// 计时器
	private TimerTask timerTask; // 计时器任务
	private static final int SOUND_LOAD_OK = 1;
	SoundPool m_MusicMP;// 声音池
	private ExecutorService mThreads;
	private boolean mBinit = false;
	private int mSoundid;
	private int mPresentPlayId = 0;
	public static boolean isPause;
	private int seconds;
	private Thread mThread;
	private boolean isRun, isOpen;
	private SharedPreferences bell;
	private boolean mbInfiniteloop;
	private int TimeValue, bellcount;
	private String belluri, bellname;
	private MediaPlayer player;
	private Uri pickUri;
	private long starttime, endtime;

	@Override
	public IBinder onBind(Intent intent) {

		return mbinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new MyHandler();
		bell = getSharedPreferences("my_pref", Context.MODE_PRIVATE);
		mbInfiniteloop = bell.getBoolean("infinite_loop", true);
		// Play time in seconds, copied into seconds at each start and used only when infinite loop
		// is off.
		TimeValue = bell.getInt("time", 10);
		belluri = bell.getString("belluri", "");
		pickUri = Uri.parse(belluri);
		System.out.println("pickURi" + pickUri);
		isOpen = bell.getBoolean("disturb", false);
		if(belluri.equals("")){
			OutputDebug.OutputDebugLogD("MusicService", "默认铃声");
			player = MediaPlayer.create(this, R.raw.ringin);
		}else if(!belluri.equals("mute")){
				OutputDebug.OutputDebugLogD("MusicService", "手机选择的铃声");
				try {
					// The picked ringtone only gets its source here and is prepared in onplay. If
					// setDataSource throws, the bundled ringtone plays instead.
					player = new MediaPlayer();
					player.setDataSource(this, pickUri);
				} catch (Exception e) {
					e.printStackTrace();
					player.release();
					player = MediaPlayer.create(this, R.raw.ringin);
				}
		}
		if(player != null){
		player.setOnCompletionListener(listener);
		}
		
	}

	/**
	 * Afterwards player is null, so later onplay calls do nothing until onCreate runs again.
	 */
	public void destory() {
		if (player != null) {
			player.release();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		isPause = true;
		isRun = false;
		player = null;
	}

	/**
	 * Only flags the pause; the running timer's next tick sends message 2, which cancels it.
	 */
	public void stop() {
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();
			}
		}
		isPause = true;
		isRun = false;
		
	}

	public void onplay() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		if(isOpen){
			Date curDate = new Date(System.currentTimeMillis());
			String pTime = formatter.format(curDate);
			Calendar c = Calendar.getInstance();
			try {
				c.setTime(formatter.parse(pTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Builds the time as an HHMM number by joining the hour and the zero-padded minute:
			// 23:05 gives 2305, 07:30 gives 730.
			long curr_time = Long.parseLong(String.valueOf(c.get(Calendar.HOUR_OF_DAY))+String.format("%02d", c.get(Calendar.MINUTE)));
			System.out.println("MusicService:"+curr_time);
			starttime = Long.parseLong(bell.getString("mon_start", "22:00").replace(":", ""));
			endtime = Long.parseLong(bell.getString("mon_end", "08:00").replace(":", ""));
			// Stored times lose their colon the same way, so 22:00 to 08:00 becomes 2200 and 800.
			// A window crossing midnight, such as 2300 to 600, is silent at 2305 and at 530; equal
			// start and end times match no branch, so the alarm plays.
			if(starttime == 2200 && endtime == 800){
				if(curr_time>=2200||curr_time<=800){
					return;
				}
			}else if(starttime<endtime){
					if((curr_time>=starttime)&&(curr_time<=endtime)){
						return;
					}
			}else if(starttime>endtime){
					if((curr_time>=starttime&&curr_time<2400)||(curr_time>=0&&curr_time<=endtime)){
						return;
					}
			}
		}
		 // Needs a player and nonzero notification volume; a call while already playing changes
		 // nothing, so the countdown is not restarted.
		 if (player != null && audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
			 if(!player.isPlaying()){
					player.setLooping(true);// 设置循环播放
					// Only a picked URI needs prepare, since MediaPlayer.create returns the
					// bundled ringtone already prepared; "mute" never gets here because it leaves
					// player null.
					if(!belluri.equals("")){
				        try {  
				        	  player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				              player.prepare();  
				          } catch (Exception e) {  
				              e.printStackTrace();  
				          }  
					}
					player.start();// 开始播放
					seconds = TimeValue;
					isPause = false;
					// An existing timer is reused, so a replay before it is cancelled keeps a
					// single tick stream.
					if (timerTask == null) {
						timerTask = new TimerTask() {
							@Override
							public void run() {
								Message msg = Message.obtain();
								msg.what = 0;
								if (!isPause) {
									mHandler.sendMessage(msg);
								} else {
									mHandler.sendEmptyMessage(2);
								}
							}

						};
						timer = new Timer();
						timer.scheduleAtFixedRate(timerTask, 0, 1000);
					}
							}
			}
		}

	MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
		String BROADCAST = "xm.alarmsound";

		@Override
		public void onCompletion(MediaPlayer mp) {
			
		}

	};

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		Message msg = mHandler.obtainMessage(SOUND_LOAD_OK);
		mSoundid = sampleId;
		mHandler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				seconds--;
				System.out.println("timeinval:" + seconds);
				// Pauses only when seconds reaches exactly zero; with infinite loop on it keeps
				// counting below zero and playback runs until stop or destory.
				if (seconds == 0 && !mbInfiniteloop) {
					isPause = true;
					if (player != null) {
						if (player.isPlaying()) {
							player.pause();
						}
					}
				}
				break;
			case SOUND_LOAD_OK:
				mBinit = true;
				break;
				
			case 2:

				// Reached on the tick after isPause is set; it pauses if still playing and cancels
				// the timer, so the next onplay builds a new one.
				if (isPause) {
					if(player != null){
						if(player.isPlaying()){
							player.pause();
						}
						
					}
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
				break;
			}
		}
	}

	public class Localbinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	/**
	 * Handed to bound clients, which call getService to reach onplay, stop and destory directly.
	 */
	Localbinder mbinder = new Localbinder();
}
