/*
 * Edits a weekly do-not-disturb schedule kept in the private "my_pref" SharedPreferences: an
 * on/off flag under "disturb" and a start and end time per weekday under keys such as "mon_start"
 * and "sun_end". initLayout loads each value into its view, falling back to a default when a key
 * is absent. Every change is committed at once, the flag on each toggle and a time when the picker
 * is confirmed, so OK and Cancel both just close the screen and Cancel undoes nothing. Each time
 * button passes a code to updateView, which opens a 24-hour picker and routes the result back to
 * the matching key and button.
 */
package com.mobile.sosmarthome.devsetting;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.mobile.sosmarthome.R;

import java.util.Calendar;

public class NodisturbConfig extends Activity implements View.OnClickListener {
	/**
	 * Holds the screen's views; day1 through day7 go with Monday through Sunday through the key
	 * prefixes used for them.
	 */
	class ViewHolder {
		ImageView open_iv;

		Button day1_start;
		Button day1_end;

		Button day2_start;
		Button day2_end;

		Button day3_start;
		Button day3_end;

		Button day4_start;
		Button day4_end;

		Button day5_start;
		Button day5_end;

		Button day6_start;
		Button day6_end;

		Button day7_start;
		Button day7_end;

		Button ok;
		Button cancel;
	}

	private ViewHolder mViewHolder;
	/**
	 * Mirrors the stored "disturb" flag; it is read in initLayout and flipped on each tap of
	 * open_iv.
	 */
	private boolean isOpen = false;
	private Calendar calendar;
	private TimePickerDialog dialog;
	private int mHour;
	private int mMinute;
	private int hour;
	/**
	 * Preferences file read in initLayout and written by onClick and the picker callback, so
	 * onCreate must set it before initLayout runs.
	 */
	private SharedPreferences date;
	private String tmpS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disturbconfig);
		calendar = Calendar.getInstance();
		date = getSharedPreferences("my_pref", MODE_PRIVATE);
		initLayout();
	}

	private void initLayout() {
		mViewHolder = new ViewHolder();
		mViewHolder.open_iv = (ImageView) findViewById(R.id.open_iv);
		isOpen = date.getBoolean("disturb", false);
		mViewHolder.open_iv.setImageResource(isOpen ? R.drawable.autologin_on
				: R.drawable.autologin_off);
		mViewHolder.open_iv.setOnClickListener(this);

		mViewHolder.day1_start = (Button) findViewById(R.id.day1_start);
		// Defaults differ by day: Monday 22:00 to 08:00, Tuesday 22:00 to 24:00, and every other
		// day 00:00 to 24:00. They are only shown, not written, until the user picks a time.
		mViewHolder.day1_start.setText(date.getString("mon_start", "22:00"));
		mViewHolder.day1_start.setOnClickListener(this);
		mViewHolder.day2_start = (Button) findViewById(R.id.day2_start);
		mViewHolder.day2_start.setText(date.getString("tue_start", "22:00"));
		mViewHolder.day2_start.setOnClickListener(this);
		mViewHolder.day3_start = (Button) findViewById(R.id.day3_start);
		mViewHolder.day3_start.setText(date.getString("wed_start", "00:00"));
		mViewHolder.day3_start.setOnClickListener(this);
		mViewHolder.day4_start = (Button) findViewById(R.id.day4_start);
		mViewHolder.day4_start.setText(date.getString("thu_start", "00:00"));
		mViewHolder.day4_start.setOnClickListener(this);
		mViewHolder.day5_start = (Button) findViewById(R.id.day5_start);
		mViewHolder.day5_start.setText(date.getString("fri_start", "00:00"));
		mViewHolder.day5_start.setOnClickListener(this);
		mViewHolder.day6_start = (Button) findViewById(R.id.day6_start);
		mViewHolder.day6_start.setText(date.getString("sat_start", "00:00"));
		mViewHolder.day6_start.setOnClickListener(this);
		mViewHolder.day7_start = (Button) findViewById(R.id.day7_start);
		mViewHolder.day7_start.setText(date.getString("sun_start", "00:00"));
		mViewHolder.day7_start.setOnClickListener(this);

		mViewHolder.day1_end = (Button) findViewById(R.id.day1_end);
		mViewHolder.day1_end.setText(date.getString("mon_end", "08:00"));
		mViewHolder.day1_end.setOnClickListener(this);
		mViewHolder.day2_end = (Button) findViewById(R.id.day2_end);
		// 24:00 can appear only as a default, because the picker's hour runs 0 to 23, so a saved
		// end time is at most "23:59".
		mViewHolder.day2_end.setText(date.getString("tue_end", "24:00"));
		mViewHolder.day2_end.setOnClickListener(this);
		mViewHolder.day3_end = (Button) findViewById(R.id.day3_end);
		mViewHolder.day3_end.setText(date.getString("wed_end", "24:00"));
		mViewHolder.day3_end.setOnClickListener(this);
		mViewHolder.day4_end = (Button) findViewById(R.id.day4_end);
		mViewHolder.day4_end.setText(date.getString("thu_end", "24:00"));
		mViewHolder.day4_end.setOnClickListener(this);
		mViewHolder.day5_end = (Button) findViewById(R.id.day5_end);
		mViewHolder.day5_end.setText(date.getString("fri_end", "24:00"));
		mViewHolder.day5_end.setOnClickListener(this);
		mViewHolder.day6_end = (Button) findViewById(R.id.day6_end);
		mViewHolder.day6_end.setText(date.getString("sat_end", "24:00"));
		mViewHolder.day6_end.setOnClickListener(this);
		mViewHolder.day7_end = (Button) findViewById(R.id.day7_end);
		mViewHolder.day7_end.setText(date.getString("sun_end", "24:00"));
		mViewHolder.day7_end.setOnClickListener(this);

		mViewHolder.ok = (Button) findViewById(R.id.ok);
		mViewHolder.ok.setOnClickListener(this);
		mViewHolder.cancel = (Button) findViewById(R.id.cancel);
		mViewHolder.cancel.setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_iv:
			isOpen = !isOpen;
			mViewHolder.open_iv.setImageResource(isOpen ? R.drawable.autologin_on
					: R.drawable.autologin_off);
			// commit writes synchronously, so the flag is stored before the next tap is handled.
			date.edit().putBoolean("disturb", isOpen).commit();
			break;
		case R.id.ok:
			finish();
			break;
		case R.id.cancel:
			finish();
			break;
		// Codes run 1 to 14, as 2*day-1 for a start button and 2*day for an end button; for
		// example, day3_end gives 6. updateView relies on an odd code meaning a start button.
		case R.id.day1_start:
			updateView(1);
			break;
		case R.id.day1_end:
			updateView(2);
			break;
		case R.id.day2_start:
			updateView(3);
			break;
		case R.id.day2_end:
			updateView(4);
			break;
		case R.id.day3_start:
			updateView(5);
			break;
		case R.id.day3_end:
			updateView(6);
			break;
		case R.id.day4_start:
			updateView(7);
			break;
		case R.id.day4_end:
			updateView(8);
			break;
		case R.id.day5_start:
			updateView(9);
			break;
		case R.id.day5_end:
			updateView(10);
			break;
		case R.id.day6_start:
			updateView(11);
			break;
		case R.id.day6_end:
			updateView(12);
			break;
		case R.id.day7_start:
			updateView(13);
			break;
		case R.id.day7_end:
			updateView(14);
			break;
		}
	}

	private boolean onSave() {
		return true;
	}

	/**
	 * Opens a picker for the button with the given code and, on confirm, stores and shows the
	 * chosen time. Odd codes are start buttons and open at 00:00, and even codes are end buttons
	 * and open at 23:00; for code 6, 6 % 2 == 0, so the picker shows 23:00. The picker does not
	 * start from the button's current text.
	 */
	private void updateView(final int id) {
		if (id % 2 == 0) {
			hour = 23;
		} else {
			hour = 0;
		}
		// The listener captures id, so each dialog writes to the slot it was opened for, even
		// though hour, calendar and tmpS are shared fields.
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				// Zero-pads both parts, so 7:05 becomes "07:05", the same form as the defaults.
				tmpS = new StringBuilder()
						.append(String.format("%02d", hourOfDay)).append(":")
						.append(String.format("%02d", minute)).toString();

				// Each case commits the string under its day key and updates the button. A code
				// outside 1..14 matches no case, and nothing is saved.
				switch (id) {
				case 1:
					date.edit().putString("mon_start", tmpS).commit();
					mViewHolder.day1_start.setText(tmpS);
					break;
				case 2:
					date.edit().putString("mon_end", tmpS).commit();
					mViewHolder.day1_end.setText(tmpS);
					break;
				case 3:
					date.edit().putString("tue_start", tmpS).commit();
					mViewHolder.day2_start.setText(tmpS);
					break;
				case 4:
					date.edit().putString("tue_end", tmpS).commit();
					mViewHolder.day2_end.setText(tmpS);
					break;
				case 5:
					date.edit().putString("wed_start", tmpS).commit();
					mViewHolder.day3_start.setText(tmpS);
					break;
				case 6:
					date.edit().putString("wed_end", tmpS).commit();
					mViewHolder.day3_end.setText(tmpS);
					break;
				case 7:
					date.edit().putString("thu_start", tmpS).commit();
					mViewHolder.day4_start.setText(tmpS);
					break;
				case 8:
					date.edit().putString("thu_end", tmpS).commit();
					mViewHolder.day4_end.setText(tmpS);
					break;
				case 9:
					date.edit().putString("fri_start", tmpS).commit();
					mViewHolder.day5_start.setText(tmpS);
					break;
				case 10:
					date.edit().putString("fri_end", tmpS).commit();
					mViewHolder.day5_end.setText(tmpS);
					break;
				case 11:
					date.edit().putString("sat_start", tmpS).commit();
					mViewHolder.day6_start.setText(tmpS);
					break;
				case 12:
					date.edit().putString("sat_end", tmpS).commit();
					mViewHolder.day6_end.setText(tmpS);
					break;
				case 13:
					date.edit().putString("sun_start", tmpS).commit();
					mViewHolder.day7_start.setText(tmpS);
					break;
				case 14:
					date.edit().putString("sun_end", tmpS).commit();
					mViewHolder.day7_end.setText(tmpS);
					break;
				}
			}
		}, hour, 0, true).show();
	}

}
