package com.mobile.sosmarthome.indicator;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 * 
 * This PageIndicator is mainly intended to be used with a {@link ViewPager}.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);
	
	/**
	 * The indicator is itself the pager's page listener, so callers that also need page events
	 * pass their listener here.
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void setViewPager(ViewPager view, int initialPosition);

	void setCurrentItem(int item);
	
	void notifyDataSetChanged();
}
