package com.mobile.sosmarthome.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.mobile.sosmarthome.R;

/**
 * Click-to-flip card. bg turns in two 3D halves, hiding page1 (front) and showing page2 (back), or
 * the reverse. frontShown is true while page1 is the visible face.
 */
public class ViewRotate implements View.OnClickListener {

	private View page1, page2;
	private View bg;
	private boolean frontShown;

	public ViewRotate(Context context, View convertView, View page1,
			View page2, LayoutInflater mInflater) {
		bg = convertView;
		this.page1 = page1;
		this.page2 = page2;

		frontShown = true;

		AnimationUtils.loadAnimation(context, R.anim.my_alpha_action);

		init();
	}

	public void init() {

	}

	/**
	 * Setup a new 3D rotation on the container view.
	 * 
	 * @param position
	 *            passed on to the second half; -1 rotates back to the start
	 * @param start
	 *            the start angle at which the rotation must begin
	 * @param end
	 *            the end angle of the rotation
	 */
	public void applyRotation(int position, float start, float end) {
		// Find the center of the container
		final float centerX = bg.getWidth() / 2.0f;
		// Taken from bg's current size, so before layout the pivot is at 0,0.
		final float centerY = bg.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3d rotation = new Rotate3d(start, end, centerX, centerY,
				310.0f, false);
		// Each half lasts 400 ms. A full flip is therefore about 800 ms, plus a 100 ms offset and
		// a 400 ms fade-in of the new face.
		rotation.setDuration(400);
		rotation.setFillAfter(false);
		rotation.setInterpolator(new AccelerateInterpolator());
		// firstHalf true makes the end of this half start the second half.
		rotation.setAnimationListener(new DisplayNextView(position, true));

		bg.startAnimation(rotation);
	}

	/**
	 * This class listens for the end of the first half of the animation. It
	 * then posts a new action that starts the second half when the
	 * container is rotated 90 degrees and thus invisible.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;
		private final boolean firstHalf;

		private DisplayNextView(int position, boolean firstHalf) {
			mPosition = position;
			this.firstHalf = firstHalf;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			if (this.firstHalf) { // 前半段动画结束，开始后半段
				// Posted rather than started inline, so the next animation begins after this end
				// callback returns.
				bg.post(new SwapViews(mPosition));

				// At 90 degrees the card is edge-on, so the outgoing face is hidden here without
				// being seen.
				if (frontShown) {
					// 隐藏正面
					page1.setVisibility(View.INVISIBLE);
				} else {
					// 隐藏反面
					page2.setVisibility(View.INVISIBLE);
				}

			} else {
				bg.setEnabled(true);
				if (frontShown) {
					page2.setVisibility(View.VISIBLE);
					AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1.0f);
					alphaAnim.setDuration(400);
					alphaAnim.setStartOffset(100);
					alphaAnim.setAnimationListener(new CanClickAnimationListener(
							bg));
					page2.startAnimation(alphaAnim);

					frontShown = false;
				} else {
					page1.setVisibility(View.VISIBLE);
					frontShown = true;
					bg.setClickable(false);
					AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1.0f);
					alphaAnim.setDuration(400);
					alphaAnim.setStartOffset(100);
					alphaAnim.setAnimationListener(new CanClickAnimationListener(
							bg));
					page1.startAnimation(alphaAnim);

				}

			}

		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * This class is responsible for starting the second half of the animation.
	 */
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			final float centerX = bg.getWidth() / 2.0f;
			final float centerY = bg.getHeight() / 2.0f;
			Rotate3d rotation;

			// Position -1 turns back to 0 and attaches no listener, so pages are not swapped and
			// bg is not re-enabled. onClick always passes 0.
			if (mPosition > -1) {
				rotation = new Rotate3d(90, 180, centerX, centerY, 310.0f,
						false);

				rotation.setAnimationListener(new DisplayNextView(mPosition,
						false)); // 触发第二动画
			} else {
				rotation = new Rotate3d(90, 0, centerX, centerY, 310.0f, false);
			}

			rotation.setDuration(400);
			rotation.setFillAfter(false);
			rotation.setInterpolator(new DecelerateInterpolator());
			bg.startAnimation(rotation);
			// bg stays disabled through the second half and is re-enabled when that half ends.
			bg.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Disabled so repeated clicks cannot start overlapping rotations.
		bg.setEnabled(false);
		applyRotation(0, 0, 90);// 触发第一动画
	}

}
