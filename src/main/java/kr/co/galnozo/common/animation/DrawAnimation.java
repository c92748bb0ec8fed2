/*
 * Slides a view off one edge to hide it, and back to its laid-out place to show it, by animating
 * translationX or translationY for 200 ms. The hide distance is the size set through
 * setHiddenSize, or else the view's measured height or width. The sign of that distance depends on
 * the edge.
 */
package kr.co.galnozo.common.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class DrawAnimation extends VisibleAnimation {

	private static final int ANIMATION_DURATION = 200;

	public enum Position {
		TOP, BOTTOM, LEFT, RIGHT
	};

	public Position mPosition;
	/**
	 * -1 means no size was set, so the view's own height or width is used when hiding.
	 */
	private int mHiddenSize = -1;

	public DrawAnimation(Position from) {
		mPosition = from;
	}

	@Override
	protected void onShowAnimation() {
	}

	@Override
	protected void onHiddenAnimation() {
	}

	public void setHiddenSize(int size) {
		mHiddenSize = size;
	}

	@Override
	protected ValueAnimator createShowAnimation() {
		ObjectAnimator animator = null;

		if (mPosition == Position.TOP || mPosition == Position.BOTTOM) {
			// With one value the animator starts from the current translation, so showing returns
			// the view to offset 0 from wherever it sits.
			animator = ObjectAnimator.ofFloat(getView(), "translationY", 0);
		} else if (mPosition == Position.LEFT || mPosition == Position.RIGHT) {
			animator = ObjectAnimator.ofFloat(getView(), "translationX", 0);
		}
		animator.setDuration(ANIMATION_DURATION);
		return animator;
	}

	@Override
	protected ValueAnimator createHideAnimation() {
		ObjectAnimator animator = null;

		if (mPosition == Position.TOP || mPosition == Position.BOTTOM) {
			int size = mHiddenSize;
			if (size == -1) {
				size = getView().getMeasuredHeight();
			}
			// A zero size throws, so hide must run after layout; for example, BOTTOM with height
			// 120 slides to translationY 120, and TOP slides to -120.
			if (size == 0)
				throw new RuntimeException("View size is 0, Call after layout is formed!");

			if (mPosition == Position.TOP) {
				animator = ObjectAnimator.ofFloat(getView(), "translationY", -size);
			} else if (mPosition == Position.BOTTOM) {
				animator = ObjectAnimator.ofFloat(getView(), "translationY", size);
			}
		} else if (mPosition == Position.LEFT || mPosition == Position.RIGHT) {
			int size = mHiddenSize;
			if (size == -1) {
				size = getView().getWidth();
			}
			if (size == 0)
				throw new RuntimeException("View size is 0, Call after layout is formed!");

			if (mPosition == Position.LEFT) {
				animator = ObjectAnimator.ofFloat(getView(), "translationX", -size);
			} else if (mPosition == Position.RIGHT) {
				animator = ObjectAnimator.ofFloat(getView(), "translationX", size);
			}
		}
		animator.setDuration(ANIMATION_DURATION);
		return animator;
	}
}
