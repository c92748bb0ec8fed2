/*
 * Shows and controls the shared repeat player on one page: the buttons send commands to the
 * player, and the view redraws itself from broadcasts the player sends back. Positions come from
 * the player in milliseconds and are shown in whole seconds on the seek bar and time labels.
 * Everything is wired in init() each time the view is attached to a window, and the receiver is
 * only registered while it stays attached. While audio plays, a timer posts ticks to a handler
 * that moves the seek bar and the current-time label.
 */
package kr.co.galnozo.subView.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import kr.co.galnozo.MainActivity;
import kr.co.galnozo.R;
import kr.co.galnozo.RepeatPlayerApplication;
import kr.co.galnozo.base.BaseView;
import kr.co.galnozo.common.Constants;
import kr.co.galnozo.common.UpdateTimer;
import kr.co.galnozo.common.dialog.OnDialogBtnClickListener;
import kr.co.galnozo.player.RepeatPlayerClient;
import kr.co.galnozo.subView.browser.Item;
import kr.co.galnozo.subView.player.seekbar.RepeatSeekBar;
import kr.co.galnozo.utils.Utils;

public class RepeatPlayerView extends BaseView implements MainActivity.ViewPage{
	private static String EVENT_CATEGORY = "PLAYER";
	/**
	 * Indexed directly by player.getPlayMode(), so the play mode must stay within 0..3 to match
	 * these four icons.
	 */
	private static int[] arrPlayModeDrawableResId = {R.drawable.btn_repeat04, R.drawable.btn_repeat03, R.drawable.btn_repeat02, R.drawable.btn_repeat01};
	
	private RepeatSeekBar seekBar;
	private TextView txtTitle, txtArtist, txtTotTime, txtCurrTime, txtSpeed;
	private ImageView imgPlay, imgPlayMode;

	/**
	 * Taken from MainActivity.player in init(), so it is null until the view is first attached.
	 */
	private RepeatPlayerClient player;
	/**
	 * Created in init() and drives progressHandler while playback runs; it is stopped on pause,
	 * stop, error and detach.
	 */
	private UpdateTimer updateTimer;

	/**
	 * Looks at the int extra "subAction"; a missing extra gives -1, which matches no case, so the
	 * broadcast is ignored.
	 */
	private BroadcastReceiver mRepeatPlayerReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			int subAction = intent.getIntExtra("subAction", -1);
			int what, msec;
			switch (subAction) {
			case Constants.SUB_ACTION_PREPARED: // 재생 준비 완료
				initControls();
				break;
			case Constants.SUB_ACTION_PLAYED: // 재생 시작
				Item currItem = player.getCurrentItem();
				RepeatPlayerApplication.sendEvent("AUTO_PLAY", "AUTO_PLAY", currItem!=null? currItem.getFile().getName() : "");
				
				imgPlay.setImageResource(R.drawable.btn_push);
				updateTimer.start();
				txtTitle.setSelected(true);
				break;

			case Constants.SUB_ACTION_PAUSED: // 재생 일시정지
				imgPlay.setImageResource(R.drawable.btn_play);
				updateTimer.stop();
				txtTitle.setSelected(false);
				break;
				
			case Constants.SUB_ACTION_STOPPED: // 재생 중지
				updateTimer.stop();
				imgPlay.setImageResource(R.drawable.btn_play);
				txtTitle.setSelected(false);
				break;
				
			// Reads the position from the player instead of from the intent, so the label follows
			// whatever position the player now holds.
			case Constants.SUB_ACTION_SOUGHT: // 재생중 Progress Update
				int currPosition = Utils.toSeconds( player.getCurrentPosition() );
				if( seekBar.setProgress( currPosition ) ){
					txtCurrTime.setText( Utils.toTimeString( currPosition ) );
				}
				break;

			case Constants.SUB_ACTION_SET_BEGIN_SECTION: // 반복 시작 설정
				// A missing "msec" extra gives -1 before conversion to seconds.
				msec = intent.getIntExtra("msec", -1);
				seekBar.setBeginSection( Utils.toSeconds(msec) );
				break;

			case Constants.SUB_ACTION_SET_END_SECTION: // 반복 종료 설정
				msec = intent.getIntExtra("msec", -1);
				seekBar.setEndSection( Utils.toSeconds(msec) );
				break;
					
			case Constants.SUB_ACTION_ERROR: // 에러 발생
				what = intent.getIntExtra("what", -1);
				setError(what);
				break;
			}
		}
	};

	//caution! 버튼 click event를 여기서 처리한다.
	private OnClickListener mOnBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Item currItem = player.getCurrentItem();
			String extraInfo = currItem!=null? currItem.getFile().getName() : "-";

			switch(v.getId()){
			case R.id.btn_play: 
				RepeatPlayerApplication.sendEvent(EVENT_CATEGORY, "PLAY", extraInfo);
				player.playOrPause(); 
				break;

			case R.id.btn_stop: 
				RepeatPlayerApplication.sendEvent(EVENT_CATEGORY, "STOP", extraInfo);
				player.stop();
				break;

			case R.id.btn_set_begin_section: 
				RepeatPlayerApplication.sendEvent(EVENT_CATEGORY, "SET_BEGIN_SECTION", extraInfo);
				player.setBeginSection();
				break;

			case R.id.btn_set_end_section: 
				RepeatPlayerApplication.sendEvent(EVENT_CATEGORY, "SET_END_SECTION", extraInfo);
				player.setEndSection();
				break;

			case R.id.btn_clear_begin_section: 				
				RepeatPlayerApplication.sendEvent(EVENT_CATEGORY, "CLEAR_BEGIN_SECTION", extraInfo);
				player.clearBeginSection();
				break;

			case R.id.btn_clear_end_section: 
				RepeatPlayerApplication.sendEvent(EVENT_CATEGORY, "CLEAR_END_SECTION", extraInfo);
				player.clearEndSection();
				break;

			case R.id.btn_seconds_before: 
				RepeatPlayerApplication.sendEvent(EVENT_CATEGORY, "SECONDS_BEFORE", extraInfo);
				player.playSecondsBefore();
				break;

			case R.id.btn_seconds_after: 
				RepeatPlayerApplication.sendEvent(EVENT_CATEGORY, "SECONDS_AFTER", extraInfo);
				player.playSecondsAfter();
				break;

			case R.id.btn_prev_file: 
				RepeatPlayerApplication.sendEvent(EVENT_CATEGORY, "PREV_FILE", extraInfo);
				player.playPrevAudio(); 
				break;

			case R.id.btn_next_file:
				RepeatPlayerApplication.sendEvent(EVENT_CATEGORY, "NEXT_FILE", extraInfo);
				player.playNextAudio();
				break;
			}
		}
	};

	/**
	 * Ignores the message content; each tick reads the player position again, and the label
	 * changes only when setProgress reports true.
	 */
	private Handler progressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int pos = Utils.toSeconds( player.getCurrentPosition() );
			if( seekBar.setProgress(pos) ){
				txtCurrTime.setText( Utils.toTimeString(pos) );
			}
		}
	};

	/**
	 * Only inflates the layout here; finding the views and adding listeners wait until init() runs
	 * on attach.
	 */
	public RepeatPlayerView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_repeat_player, this);
	}

	/**
	 * Clears the screen and stops the timer, then shows a message chosen by the error code.
	 * Confirming the dialog clicks the file-list tab on MainActivity, which assumes the view's
	 * context is that activity.
	 */
	private void setError(int what){
		clearControls();
		updateTimer.stop();
		int msgResId = -1;
		switch (what) {
		case Constants.ERROR_NO_FILE:
			msgResId = R.string.msg_choose_audio_file;
			break;

		case Constants.ERROR_FILE_NOT_FOUND:
			msgResId = R.string.no_file;
			break;

		case Constants.ERROR_AUDIO_FILE:
			msgResId = R.string.msg_not_supported_audio;
			break;
		}
		getBaseActivity().dialogs.showSimpleDialog(msgResId, new OnDialogBtnClickListener() {
			@Override
			public void onClick() {
				MainActivity mainActivity = (MainActivity)getContext();
				mainActivity.tabFileList.callOnClick();
			}
		});
	}

	/**
	 * Fills the title, artist, play mode, times, play icon and speed from the player's current
	 * item; with no item it falls back to the cleared state.
	 */
	private void initControls(){
		Item currItem = player.getCurrentItem();
		if(currItem == null){
			clearControls();
			return;
		}

		String path = currItem.getFile().getAbsolutePath();
		Map<String, String> metadata = Utils.getAudioInfo(getContext(), path);
		txtTitle.setText( metadata.get("title") );
		txtArtist.setText( metadata.get("artist") );
		int playModeDrawableResId = arrPlayModeDrawableResId[ player.getPlayMode() ];
		imgPlayMode.setImageResource(playModeDrawableResId);
		
		// Captured now in seconds, so the deferred layout callback uses these values even if the
		// player changes before layout.
		final int totSeconds = Utils.toSeconds( player.getDuration() );
		final int beginSection = Utils.toSeconds( player.getBeginSection() );
		final int endSection = Utils.toSeconds( player.getEndSection() );
		
		// The seek bar is set up on the next global layout instead of right away.
		seekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself first, so the setup runs once for each initControls
				// call and does not repeat on later layouts.
				Utils.removeOnGlobalLayoutListener(seekBar, this);
				
				seekBar.setMax( totSeconds );
				seekBar.setBeginSection( beginSection );
				seekBar.setEndSection( endSection );
				// Unlike the totals above, the position is read when layout happens, not when
				// initControls was called.
				int currPosition = Utils.toSeconds( player.getCurrentPosition() );
				if( seekBar.setProgress( currPosition ) ){
					txtCurrTime.setText( Utils.toTimeString( currPosition ) );
				}
			}
		});
		
		txtTotTime.setText( Utils.toTimeString( totSeconds ) );
		
		if( player.isPlaying() )
			imgPlay.setImageResource(R.drawable.btn_push);
		else
			imgPlay.setImageResource(R.drawable.btn_play);

		txtSpeed.setText( "x" + player.getSpeed() );
	}

	/**
	 * Puts every control back to an empty, zero-length state, for when no item is loaded or an
	 * error has occurred.
	 */
	private void clearControls(){
		imgPlay.setImageResource( R.drawable.btn_play);
		txtTitle.setText(Constants.EMPTY_TEXT);
		txtArtist.setText(Constants.EMPTY_TEXT);
		txtTotTime.setText( Utils.toTimeString(0) );
		txtCurrTime.setText( Utils.toTimeString(0) );
		seekBar.setMax(0);
		seekBar.setProgress(0);
		// -1 is the value used here for both section marks in the cleared state.
		seekBar.setBeginSection(-1);
		seekBar.setEndSection(-1);
	}

	private void init(){
		seekBar = findViewById(R.id.repeat_seek_bar);
		// Dragging only updates the label; the player seeks once the change completes, converting
		// seconds to milliseconds, e.g. progress 75 seeks to 75000.
		seekBar.setOnSeekBarChangeListener(new RepeatSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(RepeatSeekBar seekBar, int progress) {
				txtCurrTime.setText( Utils.toTimeString(progress) );
			}
			@Override
			public void onProgressChangeCompleted(RepeatSeekBar seekBar, int progress) {
				player.seekTo( progress * 1000 );
			}
		});

		txtTitle = findViewById(R.id.txt_title);
		txtArtist = findViewById(R.id.txt_artist);
		txtTotTime = findViewById(R.id.txt_tot_time);
		txtCurrTime = findViewById(R.id.txt_curr_time);
		imgPlay = findViewById(R.id.img_play);
		imgPlayMode = findViewById(R.id.img_play_mode);
		findViewById(R.id.btn_play_mode).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The player changes its own mode; the icon is then read back from the new mode,
				// not worked out here.
				player.changePlayMode();
				int playModeDrawableResId = arrPlayModeDrawableResId[ player.getPlayMode() ];
				imgPlayMode.setImageResource(playModeDrawableResId);
			}
		});
		txtSpeed = findViewById(R.id.txt_speed);
		
		// Long-pressing the speed label resets the speed and logs the speed as it was before the
		// reset. Returning false leaves the long click unconsumed.
		txtSpeed.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				RepeatPlayerApplication.sendEvent(EVENT_CATEGORY, "RESET_SPEED", "x" + player.getSpeed());
				player.resetSpeed();
				txtSpeed.setText( "x" + player.getSpeed() );
				return false;
			}
		});
		
		findViewById(R.id.btn_speedUp).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logged speed is the value before the change, since it is read before
				// speedUp() runs.
				RepeatPlayerApplication.sendEvent(EVENT_CATEGORY, "SET_SPEED", "x" + player.getSpeed());
				player.speedUp();
				txtSpeed.setText( "x" + player.getSpeed() );
			}
		});
		
		findViewById(R.id.btn_slowDown).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RepeatPlayerApplication.sendEvent(EVENT_CATEGORY, "SET_SPEED", "x" + player.getSpeed());
				player.slowDown();
				txtSpeed.setText( "x" + player.getSpeed() );
			}
		});
		
		//SpeedController의 경우 SDK-23부터 지원한다.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			findViewById(R.id.layout_speedController).setVisibility(View.GONE);
		}
		
		findViewById(R.id.btn_play).setOnClickListener( mOnBtnClickListener );
		findViewById(R.id.btn_stop).setOnClickListener( mOnBtnClickListener );

		findViewById(R.id.btn_set_begin_section).setOnClickListener( mOnBtnClickListener );
		findViewById(R.id.btn_set_end_section).setOnClickListener( mOnBtnClickListener );
		findViewById(R.id.btn_clear_begin_section).setOnClickListener( mOnBtnClickListener );
		findViewById(R.id.btn_clear_end_section).setOnClickListener( mOnBtnClickListener );

		findViewById(R.id.btn_seconds_before).setOnClickListener( mOnBtnClickListener );
		findViewById(R.id.btn_seconds_after).setOnClickListener( mOnBtnClickListener );

		findViewById(R.id.btn_prev_file).setOnClickListener( mOnBtnClickListener );
		findViewById(R.id.btn_next_file).setOnClickListener( mOnBtnClickListener );

		// Deletion goes through a confirm dialog; the player is only asked to delete after the
		// user confirms.
		findViewById(R.id.btn_delete_file).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getBaseActivity().dialogs.showConfirmDialog(R.string.msg_delete_playing_file, new OnDialogBtnClickListener() {
					@Override
					public void onClick() {
						player.deleteAudioFile();
					}
				});
			}
		});

		// Ticks every 1000 units and posts to progressHandler, which redraws the position.
		updateTimer = new UpdateTimer(1000);
		updateTimer.setPlayingUpdateHandler(progressHandler);
		
		// The player must be assigned before clearControls/initControls, because initControls
		// reads from it. Clearing first resets the views before the current item is loaded.
		player = MainActivity.player;
		clearControls();
		initControls();
	}

	/**
	 * The receiver is registered before init(), and init() must run before the isPlaying check,
	 * because it assigns player.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter(Constants.ACTION_REPEAT_PLAYER);
		getContext().registerReceiver(mRepeatPlayerReceiver, filter);
		init();
		if( player.isPlaying() ){
			// An immediate message redraws the position at once instead of waiting for the timer's
			// first tick.
			progressHandler.sendEmptyMessage(0);
			updateTimer.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregisters the receiver registered in onAttachedToWindow and stops the timer so no
		// ticks arrive after detach.
		getContext().unregisterReceiver(mRepeatPlayerReceiver);
		updateTimer.stop();
		super.onDetachedFromWindow();
	}

	@Override
	public void selected() {
		RepeatPlayerApplication.sendScreenName("플레이어");
		// Reloads the controls each time the page is selected, since the player may have switched
		// items while this page was hidden.
		initControls();
	}

	@Override
	public void update(boolean isPlaying) {
	}

}
