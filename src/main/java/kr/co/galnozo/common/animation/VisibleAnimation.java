/*
 * Base for a pair of show and hide animations on one view: subclasses build the animators, and
 * this class starts them and forwards their start, update and end events to the two listeners
 * given to setOnAnimationListener. Both listeners must be set before show or hide runs, since
 * every callback calls them directly. mIsAnimating makes any show or hide call made while either
 * animation runs do nothing.
 */
package kr.co.galnozo.common.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

public abstract class VisibleAnimation {

	private View mView;
	private ValueAnimator mShowAnimation;
	private ValueAnimator mHideAnimation;

	public interface OnAnimationListener
	{
		public void onStart();
		public void onUpdate(Object obj);
		public void onEnd();
	}
	private OnAnimationListener mOnShowAnimationListener;
	private OnAnimationListener mOnHideAnimationListener;

	protected abstract ValueAnimator createShowAnimation();
	protected abstract ValueAnimator createHideAnimation();
	protected abstract void onShowAnimation();
	protected abstract void onHiddenAnimation();

	private boolean mIsAnimating = false;

	public void setView(View view) {
		mView = view;
	}

	public View getView() {
		return mView;
	}
	
	private void setShowAnimations() {
		mShowAnimation = createShowAnimation();
		mShowAnimation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mOnShowAnimationListener.onStart();
				mIsAnimating = true;
				// The subclass hook runs at the start of a show, while the hook for hiding runs at
				// the end of a hide.
				VisibleAnimation.this.onShowAnimation();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The flag is cleared before the listener's onEnd, so that listener can start the
				// opposite animation at once.
				mIsAnimating = false;
				mOnShowAnimationListener.onEnd();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		mShowAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOnShowAnimationListener.onUpdate(animation.getAnimatedValue());
			}
		});
	}
	
	private void setHideAnimations() {
		// Rebuilt on every hide, so sizes measured by the subclass reflect the current layout.
		mHideAnimation = createHideAnimation();
		mHideAnimation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mOnHideAnimationListener.onStart();
				mIsAnimating = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				VisibleAnimation.this.onHiddenAnimation();
				mIsAnimating = false;
				mOnHideAnimationListener.onEnd();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		mHideAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOnHideAnimationListener.onUpdate(animation.getAnimatedValue());
			}
		});
	}

	void setOnAnimationListener(OnAnimationListener onShowAnimationListener, OnAnimationListener onHideAnimationListener) {
		mOnShowAnimationListener = onShowAnimationListener;
		mOnHideAnimationListener = onHideAnimationListener;
	}

	void show() {
		// Ignored calls are not queued; a caller that needs its last request honoured must
		// re-check its state after onEnd.
		if (mIsAnimating) return;
		setShowAnimations();
		mShowAnimation.start();
	}

	void hide() {
		if (mIsAnimating) return;
		setHideAnimations();
		mHideAnimation.start();
	}
}
