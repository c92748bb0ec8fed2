package kr.co.galnozo.common;

import android.os.Handler;

/**
 * Sends the handler an empty message every period while started; the first one a period after
 * start.
 */
public class UpdateTimer {
	private final long mPeriod;
	private Handler mHandler;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
			mHandler.postDelayed(this, mPeriod);
		}
	};

	public UpdateTimer(long periodMs) {
		mPeriod = periodMs;
	}

	public void setPlayingUpdateHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Starts over when already running.
	 */
	public void start() {
		stop();
		mHandler.postDelayed(mTick, mPeriod);
	}

	public void stop() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mTick);
		}
	}
}
