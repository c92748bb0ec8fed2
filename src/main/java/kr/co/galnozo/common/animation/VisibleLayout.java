/*
 * View container that slides itself in and out through a VisibleAnimation and tracks the requested
 * state in mIsVisible. show and hide update that flag at once, even while an animation runs and
 * the animation class ignores the call. When a run ends, its listener compares the flag with the
 * direction just played and starts the opposite animation if they differ, so the view settles on
 * the last request.
 */
package kr.co.galnozo.common.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import kr.co.galnozo.base.BaseView;
import kr.co.galnozo.common.DefaultEventListener;

public class VisibleLayout extends BaseView {
	private VisibleAnimation mAnimation;
	private boolean mCanBeHidden = true;
	private boolean mIsVisible = true;

	private DefaultEventListener<Boolean> mOnAnimationFinished;
	private DefaultEventListener<Object> mOnAnimationUpdated;
	private VisibleAnimation.OnAnimationListener mShowAnimationListener = new VisibleAnimation.OnAnimationListener() {
		@Override
		public void onUpdate(Object obj) {
			onAnimationUpdated(obj);
		}

		@Override public void onStart() { }
		@Override
		public void onEnd() {
			// Example: if hide is called mid-show, mIsVisible becomes false and that hide is
			// ignored, so this end starts it; the finished callback then gets false.
			if (!mIsVisible) {
				mAnimation.hide();
			} else {
				if (mOnAnimationFinished != null) {
					mOnAnimationFinished.onEvent(true);
				}
			}
		}
	};
	private VisibleAnimation.OnAnimationListener mHideAnimationListener = new VisibleAnimation.OnAnimationListener() {
		@Override
		public void onUpdate(Object obj) {
			onAnimationUpdated(obj);
		}

		@Override public void onStart() { }
		@Override
		public void onEnd() {
			if (mIsVisible) {
				mAnimation.show();
			} else {
				if (mOnAnimationFinished != null) {
					mOnAnimationFinished.onEvent(false);
				}
			}
		}
	};

	public VisibleLayout(Context context) {
		super(context);
		init();
	}

	public VisibleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setOnAnimationFinished(DefaultEventListener<Boolean> onAnimationFinished) {
		mOnAnimationFinished = onAnimationFinished;
	}
	
	public void setOnAnimationUpdated(DefaultEventListener<Object> onAnimationUpdated) {
		mOnAnimationUpdated = onAnimationUpdated;
	}

	public void setConfig(VisibleAnimation animation) {
		if (animation == null) return;
		mAnimation = animation;
		mAnimation.setView(this);
		mAnimation.setOnAnimationListener(mShowAnimationListener, mHideAnimationListener);
	}

	protected void onAnimationUpdated(Object obj) {
		if (mOnAnimationUpdated != null) {
			mOnAnimationUpdated.onEvent(obj);
		}
	}

	private void init() {
	}

	public boolean isVisible() {
		return mIsVisible;
	}
	
	public void setVisible(boolean visible) {
		if (visible) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.INVISIBLE);
		}
		// Switches visibility and the flag directly, without animating or moving the view.
		mIsVisible = visible;
	}
	
	public void setCanBeHidden(boolean canBeHidden) {
		mCanBeHidden = canBeHidden;
	}

	public void show() {
		show(mIsVisible);
	}

	public void hide() {
		hide(mIsVisible);
	}
	
	private synchronized void show(boolean visible) {
		// Nothing happens when already in the requested state or when hiding is disabled; with no
		// animation set, only the flag changes.
		if (visible || !mCanBeHidden) return;
		mIsVisible = true;
		if (mAnimation == null) return;
		this.setVisibility(View.VISIBLE);
		mAnimation.show();
	}
	
	private synchronized void hide(boolean visible) {
		if (!visible || !mCanBeHidden) return;
		mIsVisible = false;
		if (mAnimation == null) return;
		// Visibility is left VISIBLE here; only the animation moves the view.
		mAnimation.hide();
	}
}
