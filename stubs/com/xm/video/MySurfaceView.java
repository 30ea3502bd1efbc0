/*
 * Stand-in for the vendor's device SDK (see README): its video window. The real one renders the
 * stream; this one is a plain View that keeps the play, record and audio states, draws its channel
 * number while playing, and writes the record and capture files.
 */
package com.xm.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MySurfaceView extends View {
	public interface MyOneCallBack {
		public void onClick(int position, MotionEvent e);
	}

	public interface MyTwoCallBack {
		public void setOnDoubleTap(int wndno, MotionEvent e);
	}

	public interface MyPlayListener {
		public void onPlay(int position);
	}

	public interface MyAddListener {
		public void onAdd(int position);
	}

	public interface OnPlayStateListener {
		public void onPlayState(int position, int playstate);
	}

	/** 2 while playing, 0 stopped */
	public int mplaystatus = 0;
	private int mPosition;
	private int mRecordState = 0;
	private int mAudioState = 0;
	private int mWndTouchType;
	private boolean mbShowPlayBtn;
	private boolean mbShowAdd;
	private String mRecordDir;
	private Drawable mPlayBtn;
	private Paint mPaint = new Paint();
	private GestureDetector mGesture;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	private MyOneCallBack mOneCallBack;
	private MyTwoCallBack mTwoCallBack;
	private MyPlayListener mPlayListener;
	private OnPlayStateListener mPlayStateLs;

	public MySurfaceView(Context context, int position) {
		super(context);
		mPosition = position;
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(24);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mbShowPlayBtn && mplaystatus != 2 && isOnPlayBtn(e) && mPlayListener != null) {
					mPlayListener.onPlay(mPosition);
				} else if (mOneCallBack != null) {
					mOneCallBack.onClick(mPosition, e);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mTwoCallBack != null) {
					mTwoCallBack.setOnDoubleTap(mPosition, e);
				}
				return true;
			}
		});
	}

	private boolean isOnPlayBtn(MotionEvent e) {
		int w = mPlayBtn != null ? mPlayBtn.getIntrinsicWidth() : 0;
		int h = mPlayBtn != null ? mPlayBtn.getIntrinsicHeight() : 0;
		return Math.abs(e.getX() - getWidth() / 2) <= w / 2 && Math.abs(e.getY() - getHeight() / 2) <= h / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGesture.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mplaystatus == 2) {
			canvas.drawColor(Color.DKGRAY);
			canvas.drawText("CH" + (mPosition + 1), 10, 30, mPaint);
		} else if (mbShowPlayBtn && mPlayBtn != null) {
			int w = mPlayBtn.getIntrinsicWidth(), h = mPlayBtn.getIntrinsicHeight();
			mPlayBtn.setBounds((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
			mPlayBtn.draw(canvas);
		}
	}

	public void setOneCallBack(MyOneCallBack callback) {
		mOneCallBack = callback;
	}

	public void setMyTwoCallBack(MyTwoCallBack callback) {
		mTwoCallBack = callback;
	}

	public void setMyPlayListener(MyPlayListener listener) {
		mPlayListener = listener;
	}

	public void setOnPlayStateListener(OnPlayStateListener listener) {
		mPlayStateLs = listener;
	}

	public void setShowAdd(boolean bShow) {
		mbShowAdd = bShow;
	}

	public void setWndTouchType(int type) {
		mWndTouchType = type;
	}

	public void initPlayBtn(int resid) {
		mPlayBtn = getResources().getDrawable(resid);
	}

	public void setShowPlayBtn(boolean bShow) {
		mbShowPlayBtn = bShow;
	}

	public void DrawPlay() {
		postInvalidate();
	}

	/** The stream has started: may be called off the UI thread. Playing is reported with the first frame. */
	public void onPlay() {
		mplaystatus = 2;
		mbShowPlayBtn = false;
		postInvalidate();
		mMainHandler.post(new Runnable() {
			public void run() {
				if (mPlayStateLs != null && mplaystatus == 2) {
					mPlayStateLs.onPlayState(mPosition, 2);
				}
			}
		});
	}

	public void onStop() {
		mplaystatus = 0;
		postInvalidate();
		if (mPlayStateLs != null) {
			mPlayStateLs.onPlayState(mPosition, 0);
		}
	}

	public void onDestroy() {
		mplaystatus = 0;
		mAudioState = 0;
	}

	// ---- record: 1 ready, 3 recording, 5 stopped ----

	public void initRecord(String dir) {
		mRecordDir = dir;
		mRecordState = 1;
	}

	public int getRecordState() {
		return mRecordState;
	}

	/** Starts recording into <dir>/<time>.avi while playing; null otherwise. */
	public File onStartRecord() {
		if (mplaystatus != 2) {
			return null;
		}
		File file = newFile(mRecordDir, ".avi");
		try {
			new FileOutputStream(file).close();
		} catch (Exception e) {
			return null;
		}
		mRecordState = 3;
		return file;
	}

	public void onStopRecord() {
		mRecordState = 5;
	}

	/** Draws the window into <dir>/<time>.jpg while playing; null otherwise. */
	public File OnCapture(Context context, String dir) {
		if (mplaystatus != 2) {
			return null;
		}
		File file = newFile(dir, ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : 352, getHeight() > 0 ? getHeight() : 288,
				Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			return null;
		}
		return file;
	}

	private static File newFile(String dir, String ext) {
		new File(dir).mkdirs();
		return new File(dir, new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ext);
	}

	// ---- sound: 0 off, 1 on, 2 paused ----

	public int getAudioState() {
		return mAudioState;
	}

	public void setAudioCtrl(int state) {
		mAudioState = state;
	}
}
