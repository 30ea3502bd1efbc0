/*
 * Animation listener that makes the given view clickable when the animation ends; start and repeat
 * are ignored, so a repeating animation re-enables clicks only at its final end.
 */
package com.mobile.sosmarthome.utils;

import android.view.View;
import android.view.animation.Animation;

/**
 * Makes the view clickable again once the animation ends.
 */
public class CanClickAnimationListener implements Animation.AnimationListener {
	private View mView;

	public CanClickAnimationListener(View view) {
		mView = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mView.setClickable(true);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
