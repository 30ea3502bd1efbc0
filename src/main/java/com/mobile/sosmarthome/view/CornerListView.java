/*
 * Adds nothing to ListView: both constructors pass straight to the superclass, so it lays out and
 * scrolls like a plain list.
 */
package com.mobile.sosmarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Plain ListView for the settings lists.
 */
public class CornerListView extends ListView {

	public CornerListView(Context context) {
		super(context);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
