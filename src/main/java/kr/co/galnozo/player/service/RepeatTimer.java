package kr.co.galnozo.player.service;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.galnozo.RepeatPlayerApplication;

/**
 * 구간 반복을 위한 customized 된 TimerTask 클래스<br>
 * 일반 적인 타이머 용도로는 사용 할 수 없음
 *
 */
public class RepeatTimer {

    private static int MINIMUM_SECTION_TIME = 1 * 1000;

	public enum TimerStatus {
		RUNNING, STOPPED
	};

	private Timer timer;

	private ImplTimerTask timerTask;

	private int duration = 0;
	private int mBeginSection = -1;
	private int mEndSection = -1;

	private int mInterval = 0;

	private float speed = 1.0f;

	OnRepeatTimerListener repeatTimerListener;

	/**
	 * 구간 반복 타이머 시작 및 완료시 이벤트 핸들러
	 */
	public interface OnRepeatTimerListener {
		/**
		 * AB 구간 반복 시작시 플레이어는 AB 중 A 부분에 위치하게 됨<br>
		 */
		public void onStart(int aPoint);

		/**
		 * pause
		 */
		public void onPause();
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setInterval(int interval) {
		this.mInterval = interval;
	}

	public void setRepeatTimerListener(OnRepeatTimerListener repeatTimerListener) {

		this.repeatTimerListener = repeatTimerListener;

	}

	public void stop() {
		Log.d(RepeatPlayerApplication.packageName, "#################################### stop() : " + timerTask);
		
		if (timer == null)
			return;

		// timerTask is non-null whenever timer is, because start assigns both. Marking the task
		// stopped also blocks an already scheduled restart task, which timer.cancel does not
		// reach.
		timerTask.stop();
		timer.cancel();
		timer = null;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * 구간 설정 부분 시작
	 */
	public void clearBeginSection() {
		setBeginSection(-1);
	}

	public void clearEndSection() {
		setEndSection(-1);
	}

	/**
	 * AB 구간의 시작 지점을 설정한다.<br>
	 * 반드시 AB 구간의 B 설정 전에 수행해야 한다.<br>
	 * 
	 * @param point
	 *            구간 반복 시작 지점
	 * @return 성공 시 true, 실패 시 false;
	 */
	public boolean setBeginSection(int point) {
		// 마지막 지점이 설정되어 있고 그보다 뒤라면 설정할 수 없음
		if (mEndSection != -1) {
			// The start may equal the end. Only a start after the end is rejected.
			if (point > mEndSection)
				return false;
		}

		this.mBeginSection = point;
		return true;
	}

	/**
	 * AB 구간의 끝 지점을 설정한다.<br>
	 * 반드시 AB 구간의 A 설정 후에 수행해야 한다.<br>
	 * 
	 * @param point
	 *            구간 반복 종료 지점
	 * @return 성공 시 true, 실패 시 false;
	 */
	public boolean setEndSection(int point) {
		// 처음 지점이 설정 되어 있지 않는 경우 가능 함
		if (mBeginSection != -1 && point != -1) {

            // 마지막 위치가 처음 위치보다 앞에 있으면 안됨
            if (mBeginSection > point)
                return false;

            // 처음 위치와 같으면 종료 지점을 바꾸지 않음
            else if(mBeginSection == point) {
                // An end equal to the start reports success but keeps the previous end.
                return true;
            }

		}

		this.mEndSection = point;
		return true;
	}

	/**
	 * AB 구간 반복 시작 지점을 리턴한다.
	 * 
	 * @return AB 구간 중 A 지점, 설정 값이 없다면 -1 을 리턴한다.
	 */
	public int getBeginSection() {
		return this.mBeginSection;
	}

	/**
	 * AB 구간 반복 종료 지점을 리턴한다.
	 * 
	 * @return AB 구간 중 B 지점, 설정 값이 없다면 -1 을 리턴한다.
	 */
	public int getEndSection() {
		return this.mEndSection;
	}

	/**
	 * 구간 설정 부분 끝
	 */

	/**
	 * 구간 반복을 시작한다.<br>
	 * 
	 * @param currentPoint
	 *            현재 재생 위치
	 * @return
	 */
	public boolean start(int currentPoint) {

		// 구간 반복을 지원하지 않는 오디오 포맷
		if (duration == 0)
			return false;

		// 기존에 타이머가 있다면 일단 deactivate 조치 한다.
		stop();

		// 구간이 설정되지 않았다면
		if (mBeginSection == -1 || mEndSection == -1)
			return false;

		int gap = 0;

		// Outside the A-B range gap stays 0, so the task fires at once and jumps back to A.
		if (currentPoint <= mEndSection && currentPoint >= mBeginSection) {
			gap = mEndSection - currentPoint;
		}
		
		// 실제 devico 에 걸리는 시간을 계산함
		gap = Math.round(gap / speed);

		timer = new Timer();

		if (gap == 0) {
            timerTask = new ImplTimerTask(true);
            timer.schedule(timerTask, 0);
		} else {
            timerTask = new ImplTimerTask(true);
            timer.schedule(timerTask, gap);
		}
		return true;
	}

	/**
	 * customized TimerTask 클래스
	 */
    class ImplTimerTask extends TimerTask {
		private boolean isRunWithInterval = false;

		private volatile TimerStatus timerStatus = TimerStatus.STOPPED;

		ImplTimerTask(boolean isRunWithInterval){
			this.isRunWithInterval = isRunWithInterval;
			this.timerStatus = TimerStatus.RUNNING;
		}

		public void run() {
			
			Log.d(RepeatPlayerApplication.packageName, "11111 ######################################## run() - timerStatus : "
					+ timerStatus + " - " + this.hashCode());
			
			if (this.timerStatus == TimerStatus.STOPPED)
				return;

			// 설정 값이 없다면
            if (mBeginSection == -1 || mEndSection == -1) {
                // This resolves to the task's own stop, which only marks it stopped and leaves the
                // outer timer scheduled.
                stop();
				return;
			}

			// 다음 시작 위치로 이동하기까지의 인터벌
			int gap =  isRunWithInterval ? mInterval : 0;

			// Pauses first, waits mInterval ms, then moves to A through onStart.
			repeatTimerListener.onPause();

			// 처음 구간으로 이동하기 위해 이동 시작 위치 지정 및 재생 명령
			// The one-shot timer is cancelled when its task runs, so its thread ends.
			final Timer restartTimer = new Timer();
			restartTimer.schedule(new TimerTask() {
				public void run() {
					restartTimer.cancel();
					
					// 중단 명령이 내려와 있다면 위치 지정 및 재생 명령을 수행하지 않는다.
					if (timerStatus == TimerStatus.STOPPED) {
						return;
					}
					
					repeatTimerListener.onStart(mBeginSection);
					// After one jump the task is spent. Another cycle needs a new start call.
					timerStatus = TimerStatus.STOPPED;
				}
			}, gap);
		}
		
		public void stop() {
			this.timerStatus = TimerStatus.STOPPED;
			
			Log.d(RepeatPlayerApplication.packageName, "11111 ######################################## stop() - timerStatus : "
					+ timerStatus + " - " +this.hashCode());
		}
	}
}
