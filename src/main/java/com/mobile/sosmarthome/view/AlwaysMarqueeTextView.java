package com.mobile.sosmarthome.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line TextView whose marquee scrolls all the time, focused or not.
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
		initMarquee();
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMarquee();
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initMarquee();
	}

	private void initMarquee() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats without end.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * TextView only runs the marquee of a focused (or selected) view.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
