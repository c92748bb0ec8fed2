/*
 * Connects the app to RepeatPlayerService and passes player commands through to it. connect stores
 * a listener and then binds; once binding completes, the connection handler takes the service from
 * its LocalBinder, calls init on it, and only then fires the listener. Most methods use mService
 * without a null check, so callers must wait for that listener before using them; only
 * stop(boolean) and isPlaying return early when no service is held. disconnect unbinds, and the
 * bound flag makes a second call do nothing.
 */
package kr.co.galnozo.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

import kr.co.galnozo.RepeatPlayerApplication;
import kr.co.galnozo.common.DefaultEventListener;
import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.player.service.RepeatPlayerService;
import kr.co.galnozo.subView.browser.Item;

/**
 * 
 * 서비스 클래스 연결을 위한 클래스
 * 
 */
public class RepeatPlayerClient {
	/** 바인드 등록 여부 */
	private boolean isServiceBinded = false;

	/**
	 * Set by connect and fired exactly once per connection, after the service has been
	 * initialized.
	 */
	private DefaultEventListener<Void> mServiceConnectedListener;

	/** 바인딩 클래스 */
	private RepeatPlayerService mService;

	/**
	 * 서비스 연결 핸들러
	 */
	private ServiceConnection srvConn = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The cast works only because RepeatPlayerService returns its LocalBinder, meaning it
			// runs in the same process.
			RepeatPlayerService.LocalBinder myBinder = (RepeatPlayerService.LocalBinder) binder;
			mService = myBinder.getService();
			mService.init();

			// 연결 이벤트 처리 함수 호출
			mServiceConnectedListener.onEvent(null);
		}

		// Only logs; mService keeps the old reference, so later calls still go to that instance.
		public void onServiceDisconnected(ComponentName name) {
			Log.i(RepeatPlayerApplication.packageName, "########################");
		}
	};

    // TODO 아이템을 인자로 가지는 refresh , null을 인자로 가지는 refresh 가 두개 다 필요한가
    public void refreshAudioList(Item item) {
        mService.refreshAudioList(item);
    }

    /**
     * Refreshes around the most recently played item recorded by DataManager, not around a
     * caller-supplied item.
     */
    public void refreshAudioList() {
        Item item = DataManager.getRecentPlayItem();
        mService.refreshAudioList(item);
    }

	public boolean prepare() {
        return mService.prepare();
	}

	public void playOrPause() {
		// Prepares lazily: if the service is not prepared and prepare fails, the call does nothing
		// rather than trying to play.
		if (!mService.isPrepared() && !prepare())
			return;

		if (mService.isPlaying()) {
			mService.pause();
        } else {
            mService.play();
        }

	}

	public void stop() {
        stop(true);
	}

    /**
     * With rePrepare true, the service is prepared again right after stopping, so a later
     * playOrPause can start playback without preparing first.
     */
    public void stop(boolean rePrepare) {

        if(mService == null)
            return;

        mService.stop();

        if(rePrepare) {
            mService.prepare();
        }
    }

	public void seekTo(int milliSeconds) {
		mService.seekTo(milliSeconds);
	}

    public boolean isPlaying() {
        if(mService == null)
            return false;

        return mService.isPlaying();
    }

	public int getDuration() {
        return mService.getDuration();
	}

	public int getBeginSection() {
        return mService.getBeginSection();
	}

	public int getEndSection() {
        return mService.getEndSection();
	}

	/**
	 * 뷰에서의 실제 재생 위치가 아닌 서버에서의 재생 위치를 기준으로 A 구간을 설정 한다.<br>
	 */
	public void setBeginSection() {
		// The A point is read from the service's current position at call time; the service may
		// reject it if it lies after an existing B point.
		mService.setBeginSection(mService.getCurrentPosition());
	}

	/**
	 * 뷰에서의 실제 재생 위치가 아닌 서버에서의 재생 위치를 기준으로 B 구간을 설정 한다.<br>
	 */
	public void setEndSection() {
		mService.setEndSection(mService.getCurrentPosition());
	}

	public void clearBeginSection() {
        mService.clearBeginSection();
	}

	public void clearEndSection() {
        mService.clearEndSection();
	}

    public Item getCurrentItem() {
        return mService.getCurrentItem();
    }

	public Item playPrevAudio() {
		return mService.playPrevAudio();
	}

	public Item playNextAudio() {
		return mService.playNextAudio();
	}

    public int getCurrentPosition() {
        return mService.getCurrentPosition();
    }

	public void playSecondsBefore() {
        mService.playSecondsBefore();
	}


	public void playSecondsAfter() {
        mService.playSecondsAfter();
	}

	public int getPlayMode() {
        return mService.getPlayMode();
	}

	public int changePlayMode() {
        return mService.changePlayMode();
	}


	public void resetSpeed() {
        mService.resetSpeed();
	}

	/**
	 * 재생 스피드를 올린다.
	 */
	public void speedUp() {
        mService.speedUp();
	}

	public void slowDown() {
        mService.slowDown();
	}

	public float getSpeed() {
        return mService.getSpeed();
	}

	public boolean isPrepared() {
        return mService.isPrepared();
	}

    public void setRepeatInterval(int interval) {
        mService.setRepeatInterval(interval);
    }

	public void startTimer(long endTimeMillis, DefaultEventListener<Void> listener) {
        mService.startTimer(endTimeMillis, listener);
	}

	public void stopTimer() {
        mService.stopTimer();
	}

    public long getRemainingTime() {
        return mService.getRemainingTime();
    }

    /**
     * Returns false without moving if the file is missing or cannot be deleted. On success it
     * advances to the next item and then stops with re-prepare, so playback does not continue
     * automatically.
     */
    public boolean deleteAudioFile() {
        Item item = mService.getCurrentItem();
        File file = item.getFile();

        if (!file.exists())
            return false;

        if (!file.delete())
            return false;

        playNextAudio();
        stop();

        return true;
    }

    /**
     * The listener is stored before bind() so it is already in place when onServiceConnected
     * fires.
     */
    public void connect(DefaultEventListener<Void> serviceConnectedListener) {
        mServiceConnectedListener = serviceConnectedListener;
        bind();

    }

    public void disconnect() {
        unBind();
    }

    /**
	 * 서비스 클래스를 바인드 시킨다.
	 *
	 * 컨트롤러 이용을 위한 액티비티에서 1회 호출 한다.
	 *
	 */
	private void bind() {
        Context context = RepeatPlayerApplication.application;
		Intent intent = new Intent(context, RepeatPlayerService.class);

        // Android O and later require startForegroundService for a background start, and the
        // service must then call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

		// 연결 상태 설정
		context.bindService(intent, srvConn, Context.BIND_AUTO_CREATE);

		// 바인드 설정
		isServiceBinded = true;
	}

	/**
	 * 서비스 클래스과 바인드를 해지한다.
	 *
	 * 반드시 컨트롤러 이용이 끝난 액티비티에서 1회 호출 한다.
	 *
	 */
	private void unBind() {
		// Guards against unbinding twice, since unbindService throws for a connection that is not
		// bound.
		if (srvConn == null || !isServiceBinded)
			return;

        Context context = RepeatPlayerApplication.application;
		context.unbindService(srvConn);
		isServiceBinded = false;
	}
}
