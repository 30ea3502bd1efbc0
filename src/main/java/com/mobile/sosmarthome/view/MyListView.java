package com.mobile.sosmarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.sosmarthome.R;

/**
 * ListView with one header row, so the adapter's rows start at position 1. Tapping the header
 * while refresh is enabled asks the listener to refresh; refreshing ends at once.
 */
public class MyListView extends ListView {
	private TextView mHeaderView;
	private boolean mEnablePullRefresh = true;
	private IXListViewListener mListViewListener;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public MyListView(Context context) {
		super(context);
		initHeader(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	private void initHeader(Context context) {
		mHeaderView = new TextView(context);
		mHeaderView.setText(R.string.refresh);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setPadding(0, 10, 0, 10);
		addHeaderView(mHeaderView);
	}

	/**
	 * There is no footer row, so there is never more to load.
	 */
	public void setPullLoadEnable(boolean enable) {
	}

	/**
	 * Shows or hides the header's text; the row itself stays, so positions do not move.
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Refreshing is instant, so there is nothing to stop.
	 */
	public void stopRefresh() {
	}

	public void stopLoadMore() {
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (position == 0 && mEnablePullRefresh && mListViewListener != null) {
			mListViewListener.onRefresh();
		}
		return super.performItemClick(view, position, id);
	}
}
