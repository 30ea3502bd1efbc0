/*
 * Feeds a list view with Wi-Fi scan results, one row per ScanResult showing its SSID, a signal
 * icon and a checkbox, and tracks at most one selected row in mSelectedpos, where -1 means none. A
 * selection change comes from the row checkbox callback or from setItemSelected, and each one
 * calls notifyDataSetChanged so getView redraws every visible checkbox from mSelectedpos.
 * getSelectedData and onClear lock on the list object itself, and onClear empties the same list
 * the caller passed in, because it is stored, not copied.
 */
package com.mobile.sosmarthome.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.view.MyCheckBox;

import java.util.List;

public class WifiAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private String mTag;
	private List<ScanResult> mWifResult;
	/**
	 * Zero-based index into mWifResult; setData does not reset it, so it can point past the end of
	 * a shorter list.
	 */
	public int mSelectedpos = -1;
	private boolean mSelected = false;

	public WifiAdapter(Context context, List<ScanResult> data_list, String tag) {
		mContext = context;

		if (mContext != null) {
			mInflater = LayoutInflater.from(mContext);
		}

		mWifResult = data_list;
		mTag = tag;
	}

	public void setData(List<ScanResult> data_list) {
		mWifResult = data_list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mWifResult != null ? mWifResult.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			// Each row is inflated once and its views are cached in a ViewHolder tag; a recycled
			// row skips the lookups and is only rebound below.
			view = mInflater.inflate(R.layout.wifilist, null);
			holder = new ViewHolder();
			holder.ssid_tv = (TextView) view.findViewById(R.id.ssidtv);
			holder.level_iv = (ImageView) view.findViewById(R.id.leveliv);
			holder.sel_cb = (MyCheckBox) view.findViewById(R.id.sel_cb);
			// The checkbox takes no direct clicks; the listener receives its own position
			// argument, which hides getView's position.
			holder.sel_cb.setClickable(false);
			holder.sel_cb
					.setOnMyClickListener(new MyCheckBox.OnMyClickListener() {

						@Override
						public void onMyClick(View v, int position,
								boolean bChecked) {
							if (bChecked) {
								mSelectedpos = position;
							} else {
								mSelectedpos = -1;
							}
							notifyDataSetChanged();
						}
					});

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// mTag is fixed for the adapter's life, so every row, new or recycled, gets the same
		// hidden checkbox and gray text.
		if (mTag != null && mTag.equals("Car")) {
			holder.sel_cb.setVisibility(View.GONE);
			holder.ssid_tv.setTextColor(Color.GRAY);
		}

		// The checked state is set on every bind because a recycled view still carries the
		// previous row's state.
		if (mSelectedpos == position) {
			holder.sel_cb.setChecked(true);
		} else {
			holder.sel_cb.setChecked(false);
		}

		ScanResult data = mWifResult.get(position);
		if (data != null) {
			holder.ssid_tv.setText(data.SSID);
			WifiStrengthShow(holder.level_iv, mWifResult.get(position).level);
		}

		return view;
	}

	/**
	 * Picks an icon by the size of the level value, e.g. -70 gives 70, which is above 60 but not
	 * above 80, so wifi_ss_3; -55 gives wifi_ss_4 and -105 gives wifi_ss_1.
	 */
	private void WifiStrengthShow(View img, int db) {
		if (Math.abs(db) > 100) {
			((ImageView) img).setImageResource(R.drawable.wifi_ss_1);
		} else if (Math.abs(db) > 80) {
			((ImageView) img).setImageResource(R.drawable.wifi_ss_2);
		} else if (Math.abs(db) > 60) {
			((ImageView) img).setImageResource(R.drawable.wifi_ss_3);
		} else {
			((ImageView) img).setImageResource(R.drawable.wifi_ss_4);
		}
	}

	public ScanResult getSelectedData() {

		ScanResult data = null;
		// Checked before the lock and again inside it, so an index left from a longer list returns
		// null instead of throwing.
		if (mSelectedpos >= 0 && mWifResult != null) {
			synchronized (mWifResult) {
				if (mWifResult != null && mWifResult.size() > mSelectedpos) {
					data = mWifResult.get(mSelectedpos);
				}
			}
		}

		return data;
	}

	public int getSelectedId() {

		return mSelectedpos;
	}

	// position is one-based; selecting the same item again clears the selection
	public void setItemSelected(int position) {

		if (mSelectedpos != (position - 1))
			mSelectedpos = position - 1;
		else

			mSelectedpos = -1;
		notifyDataSetChanged();
	}

	public boolean getSelected() {

		return mSelected;
	}

	public void onClear() {
		if (mWifResult != null) {
			synchronized (mWifResult) {
				mWifResult.clear();
				// With the field null, getCount reports zero until setData supplies a new list.
				mWifResult = null;
				mSelectedpos = -1;
				notifyDataSetChanged();
			}
		}
	}

	class ViewHolder {

		public TextView ssid_tv;
		public ImageView level_iv;
		public MyCheckBox sel_cb;

	}

}
