package com.mobile.sosmarthome.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

/**
 * Common methods for activities that host a SlidingMenu.
 */
public interface SlidingActivityBase {

	/**
	 * Sets the Behind View Content from the given resource ID.
	 * 
	 * @param id
	 *            R.layout resource to load.
	 */
	public abstract void setBehindContentView(int id);

	/**
	 * Sets the Behind View Content to the view provided.
	 * 
	 * @param view
	 *            The desired content to display.
	 * @param params
	 *            Layout parameters for the view.
	 */
	public abstract void setBehindContentView(View view,
			ViewGroup.LayoutParams params);

	/**
	 * Sets the Behind View Content to the view provided.
	 * 
	 * @param view
	 *            The desired content to display.
	 */
	public abstract void setBehindContentView(View view);

	/**
	 * Gets the SlidingMenu associated with this activity.
	 * 
	 * @return the SlidingMenu associated with this activity.
	 */
	public abstract SlidingMenu getSlidingMenu();

	/**
	 * Toggle the SlidingMenu. If it is open, it will be closed, and vice versa.
	 */
	public abstract void toggle();

	/**
	 * Close the SlidingMenu and show the content view.
	 */
	public abstract void showContent();

	/**
	 * Open the SlidingMenu and show the menu view.
	 */
	public abstract void showMenu();

	/**
	 * Open the SlidingMenu and show the secondary (right) menu view.
	 */
	public abstract void showSecondaryMenu();

	/**
	 * If true, the actionbar will slide with the sliding menu.
	 * 
	 * @param slidingActionBarEnabled
	 */
	public abstract void setSlidingActionBarEnabled(
			boolean slidingActionBarEnabled);

}
