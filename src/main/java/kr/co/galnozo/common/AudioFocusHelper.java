/*
 * Requests and gives up long-term music-stream audio focus for the player service, and pauses the
 * service when focus changes away. A short or a permanent loss is handled the same way: a playing
 * service is paused and wasPlaying is set. A later gain clears that flag if the service is still
 * not playing.
 */
package kr.co.galnozo.common;

import android.content.Context;
import android.media.AudioManager;

import kr.co.galnozo.player.service.RepeatPlayerService;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	
	private RepeatPlayerService mRepeatPlayerService;
	private AudioManager mAudioManager;
	private boolean wasPlaying = false; 	// 현재 재생 중이었는지 여부
	
	public AudioFocusHelper(RepeatPlayerService repeatPlayerService) {
		mRepeatPlayerService = repeatPlayerService;
		mAudioManager = (AudioManager) mRepeatPlayerService.getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * 재생포커스 권한 요청
	 */
	public boolean requestFocus() {
        // True only when the system grants focus at once; this object is the registered listener,
        // so abandonFocus must be called on the same instance.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
        		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

	/**
	 * 재생포커스 권한 말소
	 */
    public boolean abandonFocus() {
    	return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
        		mAudioManager.abandonAudioFocus(this);
    }
    
    /**
     * 재생포커스 리스너
     */
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			if (wasPlaying && !mRepeatPlayerService.isPlaying()) {
				wasPlaying = false;
			}
			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			if (mRepeatPlayerService.isPlaying()) {
				wasPlaying = true;
				mRepeatPlayerService.pause();
			}
			break;

		case AudioManager.AUDIOFOCUS_LOSS: {
			if (mRepeatPlayerService.isPlaying()) {
				wasPlaying = true;
				mRepeatPlayerService.pause();
			}
		}
			break;
		}
	}
}
