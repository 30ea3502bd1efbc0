/*
 * Sets up the bell settings dialog. On construction it copies a bundled alarm sound to external
 * storage once, registers the copy with the media store and saves the resulting URI under
 * "defaultbell" in the "my_pref" preferences. The base class inflates the main layout and calls
 * getDlg, which wires the ring and time buttons; init then builds a second dialog holding a 10 to
 * 60 number picker and a loop checkbox. The ring button opens the system notification-sound
 * picker, and the time button opens the picker dialog, whose OK and Cancel write or reload the
 * "time" and "infinite_loop" preferences.
 */
package com.mobile.sosmarthome.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mobile.numberpicker.NumberPicker;
import com.mobile.sosmarthome.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BellSettingDlg extends MyDlg implements View.OnClickListener{
	/**
	 * Mirrors the loop checkbox through its change listener; OK saves the checkbox state itself,
	 * not this flag.
	 */
	private boolean mbInfiniteloop;
	private Context mContext;
	private View layout;
	/**
	 * Ring time in seconds, shown in the labels and saved on OK; it only follows the picker after
	 * the time button has installed the value-change listener.
	 */
	private int mTimeValue;
	private String bellname;
	
	private final String BELL_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	private final String BELL_FILENAME = "alarmin.wav";
	
	/**
	 * Assigned by layoutInit while the superclass constructor runs, before this class's field
	 * initializers; it must stay without an initializer, or that assignment would be overwritten
	 * with null and init would fail.
	 */
	private ViewHolder mViewHolder;
	
	private Dialog TimeDialog;
	
	private WindowManager.LayoutParams lp;
	/**
	 * The superclass constructor runs first and reaches layoutInit through getDlg, so the view
	 * holder exists before init uses it, while mContext is only set afterwards.
	 */
	public BellSettingDlg(Context context, int layoutResID, int theme) {
		super(context, layoutResID, theme);
		mContext = context;
		init();
	}
	
	// Copies the default alarm sound to external storage, registers it with the media store,
	// then builds the ring time dialog and loads the saved settings
	private void init() {
		try {

		String bellFilename = BELL_DIR + "/" + BELL_FILENAME;
		File dir = new File(BELL_DIR);
		// Only a missing directory is created; when the sound file already exists, the copy and
		// media-store registration are skipped, so they happen once per file.
		if (!dir.exists())
			dir.mkdir();
		if (!(new File(bellFilename)).exists()) {
			
		    InputStream is = mContext.getResources().openRawResource(R.raw.ringin);
		    
			FileOutputStream fos = new FileOutputStream(bellFilename);
			byte[] buffer = new byte[8192];
			int count = 0;
			try {
			// Copies in 8192-byte chunks until read returns no more bytes.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			} finally {
			fos.close();
			is.close();
			}
			File sdfile = new File(BELL_DIR+"/"+BELL_FILENAME);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, mContext.getString(R.string.default_alarm_bell));
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			values.put(MediaStore.Audio.Media.IS_RINGTONE,  false);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION,  true);
			values.put(MediaStore.Audio.Media.IS_ALARM,  false);
			values.put(MediaStore.Audio.Media.IS_MUSIC,  false);
			Uri uri =  MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
			Uri newUri = mContext.getContentResolver().insert(uri,values);
			SharedPreferences settings = mContext.getSharedPreferences("my_pref", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// A null result from insert makes toString throw, and the catch below turns that into
			// the error alert.
			editor.putString("defaultbell", newUri.toString());
			editor.commit();	
		}
		}catch (Exception e) {
			new AlertDialog.Builder(mContext).setTitle(R.string.error_report)
			.setMessage("error 1000")
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
		
		layout= LayoutInflater.from(mContext).inflate(R.layout.ringtime, null);
		// TimeDialog has no initializer and init runs once from the constructor, so this branch
		// always builds the dialog with a centered window at 0.9 alpha.
		if(TimeDialog == null){
			TimeDialog= new Dialog(mContext,R.style.MyDialogStyle);
			TimeDialog.setContentView(layout);
		final Window dialogWindow = TimeDialog.getWindow();
		lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.alpha = 0.9f;
		dialogWindow.setAttributes(lp);
		}
		mViewHolder.ok_btn = (Button)layout.findViewById(R.id.ok_btn);
		mViewHolder.ok_btn.setOnClickListener(OnDialogClick);
		mViewHolder.cancel_btn = (Button)layout.findViewById(R.id.cancel_btn);
		mViewHolder.cancel_btn.setOnClickListener(OnDialogClick);
		mViewHolder.time_np=(NumberPicker) layout.findViewById(R.id.numberPicker);
		mViewHolder.time_np.setMaxValue(60);
		mViewHolder.time_np.setMinValue(10);
		
		mViewHolder.infinite_loop_cb = (CheckBox)layout.findViewById(R.id.infinite_loop_cb);
		mViewHolder.infinite_loop_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mbInfiniteloop = isChecked;
			}
		});
		SharedPreferences settings = mContext.getSharedPreferences("my_pref", MODE_PRIVATE);
		// Missing preferences fall back to 10 seconds, the picker's lower bound, with infinite
		// loop on.
		mTimeValue = settings.getInt("time", 10);
		mViewHolder.time_np.setValue(mTimeValue);
		if(settings.getBoolean("infinite_loop", true)){
			mbInfiniteloop = true;
			mViewHolder.infinite_loop_cb.setChecked(true);
		}else{
			mViewHolder.infinite_loop_cb.setChecked(false);
		}
		
		bellname = settings.getString("bellname", mContext.getString(R.string.default_alarm_bell));
		// Label is the bell-time string, a colon, the seconds, then the seconds-unit string; for
		// 30 seconds the number 30 sits between the two strings.
		mViewHolder.time_btn.setText(mContext.getString(R.string.bell_time)+":"+mTimeValue+mContext.getString(R.string.second));
		mViewHolder.ring_btn.setText(mContext.getString(R.string.bell_selection)+":"+bellname);
		
		
		mViewHolder.time_np.setFocusable(true);
		mViewHolder.time_np.setFocusableInTouchMode(true);
	}
    /**
     * Buttons of the ring time dialog. OK saves the time and loop flag and refreshes the time
     * label, and Cancel puts the picker back to the saved time and closes the dialog without
     * writing preferences.
     */
    View.OnClickListener OnDialogClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok_btn:
				SharedPreferences settings = mContext.getSharedPreferences("my_pref", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("time", mTimeValue);
				if(mViewHolder.infinite_loop_cb.isChecked()){
					editor.putBoolean("infinite_loop", true);
				}else{
					editor.putBoolean("infinite_loop", false);
				}
				editor.commit();
				mViewHolder.time_btn.setText(mContext.getString(R.string.bell_time)+":"+mTimeValue+mContext.getString(R.string.second));
				TimeDialog.dismiss();
				break;
			case R.id.cancel_btn:
				mTimeValue = mContext.getSharedPreferences("my_pref", MODE_PRIVATE).getInt("time", 10);
				mViewHolder.time_np.setValue(mTimeValue);
				TimeDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Reached from the base constructor through getDlg; looks up the ring and time buttons in the
	 * main dialog and makes this object their click handler.
	 */
	private void layoutInit(Dialog dlg) {
		mViewHolder = new ViewHolder();
		mViewHolder.ring_btn = (Button)dlg.findViewById(R.id.ring);
		mViewHolder.ring_btn.setOnClickListener(this);
		
		mViewHolder.time_btn = (Button)dlg.findViewById(R.id.time);
		mViewHolder.time_btn.setOnClickListener(this);
		
	}
	@Override
	public void getDlg(Dialog dlg) {
		layoutInit(dlg);
	}

	/**
	 * Writes the size into TimeDialog's attribute object only; nothing here calls setAttributes
	 * again to apply it.
	 */
	@Override
	public void getWH(int width, int height) {
		lp.width = width;
		lp.height = height;
		
	}
	/**
	 * Changes only the ring button label; nothing is written to preferences.
	 */
	public void setBellName(String bellname){
		mViewHolder.ring_btn.setText(mContext.getString(R.string.bell_selection)+":"+bellname);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ring:
			// Opens the system picker for notification sounds with request code 2, so the result
			// arrives in the hosting Activity's onActivityResult; mContext must be an Activity or
			// the cast throws.
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);  
			
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);  
			
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, mContext.getString(R.string.bell_selection));  
			
			((Activity) mContext).startActivityForResult(intent, 2);
			break;
		case R.id.time:
			// Replaces any earlier listener on each click; every change shows the old and new
			// values in time_tv and updates mTimeValue, which OK later saves.
			mViewHolder.time_np.setOnValueChangedListener( new NumberPicker.OnValueChangeListener(){
				@Override
				public void onValueChange(NumberPicker picker,int oldVal,int newVal){   				
					mViewHolder.time_tv.setText("newVal:"+newVal+"oldVal:"+oldVal);
					mTimeValue = newVal;
				}});
			// Looked up before the dialog shows, so time_tv is set by the time the listener can
			// fire.
			mViewHolder.time_tv = (TextView) layout.findViewById(R.id.time_tv);
			TimeDialog.show();
			break;

		default:
			break;
		}
	}
	/**
	 * Holds views from both dialogs: ring_btn and time_btn from the main layout, the rest from the
	 * ringtime layout.
	 */
	class ViewHolder{
		Button ring_btn;
		Button time_btn;
		Button ok_btn;
		Button cancel_btn;
		CheckBox infinite_loop_cb;
		NumberPicker time_np;
		TextView time_tv;
	}
}
