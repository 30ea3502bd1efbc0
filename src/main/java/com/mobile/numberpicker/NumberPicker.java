/*
 * Extends the platform number picker so value-change callbacks hand back this subclass type
 * instead of the platform one; both constructors only pass through to the platform widget.
 */
package com.mobile.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform NumberPicker, reporting value changes through its own listener type.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier listener.
	 */
	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		// The given listener is wrapped in a platform listener, which passes old and new values on
		// unchanged with NumberPicker.this as the picker.
		super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker,
					int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}
}
