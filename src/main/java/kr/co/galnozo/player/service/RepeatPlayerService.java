/*
 * Plays audio from an item list as an Android service that is both bound and started, with section
 * repeat, four play modes, speed control, a sleep timer and a foreground notification. Clients get
 * the instance through LocalBinder and call init() once, which builds the list controller and
 * media session from the stored recent item. They then drive prepare(), play(), pause(), stop()
 * and the seek and section methods. Each state change goes out as an ACTION_REPEAT_PLAYER
 * broadcast whose "subAction" extra says what happened. Notification buttons and media keys come
 * back through onStartCommand and the session callback. The isPrepared and isPlaying flags are
 * shared with the completion listener and the RepeatTimer callbacks, and they record the intended
 * state, which can differ from MediaPlayer.isPlaying().
 */
package kr.co.galnozo.player.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.galnozo.MainActivity;
import kr.co.galnozo.R;
import kr.co.galnozo.RepeatPlayerApplication;
import kr.co.galnozo.common.AudioFocusHelper;
import kr.co.galnozo.common.Constants;
import kr.co.galnozo.common.DefaultEventListener;
import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.player.AudioListController;
import kr.co.galnozo.subView.browser.Item;
import kr.co.galnozo.subView.browser.playList.PlayItem;
import kr.co.galnozo.utils.Utils;

public class RepeatPlayerService extends Service{

    /** Service Action **/
    private static final String ACTION_REPEAT_PLAYER = "kr.co.galnozo.repeatPlayer.ACTION_REPEAT_PLAYER";
    /**
     * Success codes sent in the "subAction" extra of the status broadcast; receivers use them to
     * tell which event occurred.
     */
    private static final int MSG_ON_PREPARE = 1;
    private static final int MSG_ON_START = 2;
    private static final int MSG_ON_PAUSE = 3;
    private static final int MSG_ON_STOP = 4;
    private static final int MSG_ON_SEEK_TO = 5;
    private static final int MSG_ON_SET_BEGIN_SECTION = 6;
    private static final int MSG_ON_SET_END_SECTION = 7;

    /**
     * Error reasons, sent in the "what" extra of a broadcast whose "subAction" is
     * Constants.SUB_ACTION_ERROR.
     */
    private static final int MSG_ERR_NO_FILE = 101;
    private static final int MSG_ERR_FILENOTFOUND = 102;
    private static final int MSG_ERR_IO = 103;

    /** Player */
    private MediaPlayer mMediaPlayer;

    private MediaSessionCompat mediaSession;

    /**
     * Becomes true only after MediaPlayer.prepare() succeeds. While it is false, getDuration()
     * returns 0 and the completion listener does nothing.
     */
    private boolean isPrepared = false;
    /**
     * Intended playing state: set by play(), cleared by pause() and stop(). The repeat timer's
     * pause callback can pause the MediaPlayer while this stays true.
     */
    private boolean isPlaying = false;
    /**
     * Created in onCreate. Its listener pauses the player at a section end and seeks and restarts
     * at a begin point, so it is stopped whenever playback pauses or stops.
     */
    private RepeatTimer repeatTimer;

    /** 재생 모드 */
    private static int[] arrPlayMode = new int[]{0, 1, 2, 3};

    /** 재생 모드 index */
    private int mPlayModeIdx;

    /** Controller */
    private AudioListController mAudioListController;

    /** 수면 타이머 */
    private Timer sleepTimer;

    /** AudioFocusHelper */
    private AudioFocusHelper audioFocusHelper;

    /**
     * List position where getCurrentItem() began looking for a playable item. getNextItem() gives
     * up when the search comes back to it.
     */
    private int startPosition;
    /** NotificationManager */
    NotificationManager mNotificationManager;
    /**
     * True after startForeground. It lets hideNotification() report whether there was anything to
     * remove.
     */
    private boolean isNotificationVisible = false;

    /**
     * One remote layout reused by every setNotification() call; each call binds all its button
     * intents and texts again.
     */
    private RemoteViews expandedView;

    /** 소리상태 변경시 리시버 */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // The filter also includes two Bluetooth disconnect actions, but only
        // ACTION_AUDIO_BECOMING_NOISY acts here, and only while playing.
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY) && isPlaying()) {
                pause();
            }
        }
    };

    /**
     * Loads the current playable item into the player and seeks to its saved position. On success
     * it broadcasts MSG_ON_PREPARE, leaves isPlaying false and returns true. An empty path, a
     * missing file or an IOException makes it call stop(), broadcast the matching error code and
     * return false.
     */
    public synchronized boolean prepare() {
        // Cleared first, so getDuration() reports 0 and completion events are ignored while a new
        // source loads.
        isPrepared = false;

        String strPath = "";

        // getCurrentItem() may move the list controller past items whose files are gone, so the
        // item loaded can differ from the one the controller pointed at before the call.
        final Item item = getCurrentItem();

        if (item != null) {
            strPath = item.getFile().getAbsolutePath();
        }

        // One intent serves every exit path below; each path adds its own extras before sending
        // it.
        final Intent broadCast = new Intent(ACTION_REPEAT_PLAYER);

        if(strPath == null || strPath.equals("")) {
            stop();

            // Errors go out with SUB_ACTION_ERROR and the reason code in "what"; success uses the
            // MSG_ON_* values.
            broadCast.putExtra("subAction", Constants.SUB_ACTION_ERROR);
            broadCast.putExtra("what", MSG_ERR_NO_FILE);
            sendBroadcast(broadCast);

            return false;
        } else {
            // 최근리스트에 등록
            boolean isRecentPlayItem = item instanceof PlayItem && ((PlayItem) item).getCategoryId() == Constants.CATEGORY_ID_RECENT_PLAY;
            // A PlayItem of the recent-play category is kept out of the recent list but is still
            // stored as the item to resume.
            if(!isRecentPlayItem) DataManager.regRecentAudio(item);
            DataManager.setRecentPlayItem(item);
        }

        try {
            File file = new File(strPath);
            // Checked here so a deleted file gives MSG_ERR_FILENOTFOUND rather than the generic
            // MSG_ERR_IO.
            if(!file.exists()) {
                throw new FileNotFoundException();
            }

            try {
                // reset() returns the player to the idle state that setDataSource requires. If
                // reset throws IllegalStateException, a new MediaPlayer takes the old one's place.
                mMediaPlayer.reset();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.reset();

            }
            // A partial wake lock keeps the CPU running for playback while the screen is off.
            mMediaPlayer.setWakeMode(RepeatPlayerService.this, PowerManager.PARTIAL_WAKE_LOCK);
            mMediaPlayer.setDataSource(file.getAbsolutePath());
            // Set on each prepare because the player may have just been replaced above.
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.prepare();

            // Sections are cleared on the timer directly, so section points from the previous
            // track do not carry over and no section broadcasts are sent here.
            repeatTimer.setDuration(mMediaPlayer.getDuration());
            repeatTimer.clearBeginSection();
            repeatTimer.clearEndSection();
        } catch (FileNotFoundException e) {
            stop();

            broadCast.putExtra("subAction", Constants.SUB_ACTION_ERROR);
            broadCast.putExtra("what", MSG_ERR_FILENOTFOUND);
            sendBroadcast(broadCast);

            return false;
        } catch (IOException e) {
            stop();

            broadCast.putExtra("subAction", Constants.SUB_ACTION_ERROR);
            broadCast.putExtra("what", MSG_ERR_IO);
            sendBroadcast(broadCast);

            return false;
        }

        broadCast.putExtra("subAction", MSG_ON_PREPARE);
        sendBroadcast(broadCast);

        isPrepared = true;
        isPlaying = false;

        // seek to last play position
        final int lastPlayPosition = item.getPlayPosition();
        // seekTo() ignores -1, so a saved position of -1 leaves the player at the start. Because
        // isPlaying was just cleared, the repeat timer is not restarted.
        seekTo(lastPlayPosition);

        // A prepared item is not playing yet, so the notification offers play.
        setNotification("play");

        return true;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Requests audio focus on every call. The MediaPlayer is started and the stored speed
     * reapplied only when not already playing. The repeat timer is always restarted from the
     * current position, so calling this while playing just re-arms the timer and sends
     * MSG_ON_START again.
     */
    public synchronized void play() {
        audioFocusHelper.requestFocus();
        if(!isPlaying()){
            mMediaPlayer.start();
            // Applied after start(), so setSpeed sees a running player and does not pause it
            // again.
            setSpeed(DataManager.getRecentPlaybackSpeed());
        }
        repeatTimer.stop();
        repeatTimer.start(getCurrentPosition());


        final Intent broadCast = new Intent(ACTION_REPEAT_PLAYER);
        broadCast.putExtra("subAction", MSG_ON_START);
        sendBroadcast(broadCast);

        setNotification("pause");
        isPlaying = true;
    }

    /**
     * Pauses the player and the repeat timer, broadcasts MSG_ON_PAUSE and turns the notification
     * button back into play.
     */
    public synchronized void pause(){
        mMediaPlayer.pause();
        repeatTimer.stop();

        final Intent broadCast = new Intent(ACTION_REPEAT_PLAYER);
        broadCast.putExtra("subAction", MSG_ON_PAUSE);
        sendBroadcast(broadCast);

        setNotification("play");

        final Item item = getCurrentItem();
        // This saved position is what the next prepare() seeks back to. With no playable item
        // there is nothing to save.
        if(item != null) {
            item.setPlayPosition(mMediaPlayer.getCurrentPosition());
            DataManager.setRecentPlayItem(item);
        }

        isPlaying = false;
    }

    /**
     * The playing state is read before moving. A playing track continues into the previous one,
     * while a paused one stays paused. Returns the newly prepared item, or null when prepare()
     * fails.
     */
    public Item playPrevAudio() {
        boolean isPlaying = isPlaying();

        mAudioListController.setPrevAudio();

        // An empty sub refreshes the title and the prev, next and close buttons for the new item
        // but leaves the play button's intent and icon as the last call set them.
        setNotification("");

        if(prepare()) {
            final Item item = mAudioListController.getAudioItem();
            if(isPlaying){
                play();
            }
            return item;
        }
        return null;
    }

    /**
     * Keeps the current play or pause state. The private overload lets the completion listener
     * force playback on.
     */
    public Item playNextAudio() {
        return playNextAudio(isPlaying());
    }

    private Item playNextAudio(boolean isAutoPlay){
        mAudioListController.setNextAudio();
        setNotification("");

        if(prepare()) {
            final Item item = mAudioListController.getAudioItem();
            if(isAutoPlay){
                play();
            }
            return item;
        }
        return null;
    }

    /**
     * Stops the player, clears both sections and broadcasts -1 for each, stops the timer, resets
     * the current item's saved position to 0 and broadcasts MSG_ON_STOP. A stopped MediaPlayer
     * must be prepared before it can start again, which is why callers follow this with prepare().
     */
    public synchronized void stop() {
        mMediaPlayer.stop();
        // Cleared before the sections, so clearEndSection() does not start the stopped player.
        isPlaying = false;

        clearBeginSection();
        clearEndSection();

        repeatTimer.stop();

        // Cleared so getDuration() returns 0 until the next successful prepare().
        isPrepared = false;
        if(getCurrentItem() != null) {
            getCurrentItem().setPlayPosition(0);
        }

        setNotification("play");

        final Intent broadCast = new Intent(ACTION_REPEAT_PLAYER);
        broadCast.putExtra("subAction", MSG_ON_STOP);
        sendBroadcast(broadCast);
    }

    /**
     * -1 means no position and returns with no broadcast. While playing, the repeat timer is
     * restarted from the new position. The broadcast carries the position clamped by
     * getCurrentPosition().
     */
    public synchronized void seekTo(int msec){
        if(msec == -1) return;

        mMediaPlayer.seekTo(msec);
        if(isPlaying()){
            repeatTimer.start(getCurrentPosition());
        }

        Intent broadCast = new Intent(ACTION_REPEAT_PLAYER);
        broadCast.putExtra("subAction", MSG_ON_SEEK_TO);
        broadCast.putExtra("currPosition", getCurrentPosition());
        sendBroadcast(broadCast);
    }

    /**
     * For example, at 12000 ms with a setting of 5 seconds this seeks to 7000; the target is not
     * clamped at 0 here.
     */
    public void playSecondsBefore(){
        seekTo(getCurrentPosition() - DataManager.getPrevMovingSeconds() * 1000);
    }

    /**
     * For example, at 12000 ms with a setting of 3 seconds this seeks to 15000; the target is not
     * clamped to the duration here.
     */
    public void playSecondsAfter(){
        seekTo(getCurrentPosition() + DataManager.getNextMovingSeconds() * 1000);
    }

    /**
     * Clamps to getDuration(). A raw 61000 with a 60000 duration gives 60000. When not prepared,
     * the duration is 0, so any positive position gives 0.
     */
    public int getCurrentPosition() {
        int currentPosition = mMediaPlayer.getCurrentPosition();
        if(currentPosition > getDuration()) {
            currentPosition = getDuration();
        }
        return currentPosition;
    }

    /**
     * Before preparation, MediaPlayer has no meaningful duration, so 0 is reported instead.
     */
    public int getDuration() {
        if(!isPrepared) {
            return 0;
        }

        return mMediaPlayer.getDuration();
    }

    public int getBeginSection(){
        return repeatTimer.getBeginSection();
    }

    public int getEndSection(){
        return repeatTimer.getEndSection();
    }

    /**
     * The timer decides whether the point is accepted. The broadcast is sent only when it is, but
     * the timer is restarted while playing either way.
     */
    public boolean setBeginSection(int msec) {
        // A real begin point is moved 300 ms earlier, e.g. 5000 becomes 4700, but not before 0; -1
        // is the "no section" value and is passed through unchanged. The shifted value is what the
        // timer restarts from and what gets broadcast.
        if(msec != -1) msec = Math.max(0, msec - 300);

        boolean result = repeatTimer.setBeginSection(msec);
        // restart timer
        if(isPlaying()) {
            // Restarted from the shifted begin point, not from the player's current position.
            repeatTimer.start(msec);
        }

        if(result){
            Intent broadCast = new Intent(ACTION_REPEAT_PLAYER);
            broadCast.putExtra("subAction", MSG_ON_SET_BEGIN_SECTION);
            broadCast.putExtra("msec", msec);
            sendBroadcast(broadCast);
        }

        return result;
    }

    /**
     * Unlike setBeginSection, the value is passed unshifted and, while playing, the timer restarts
     * from the player's current position.
     */
    public boolean setEndSection(int msec) {
        boolean result = repeatTimer.setEndSection(msec);
        if(isPlaying()) {
            repeatTimer.start(getCurrentPosition());
        }

        if(result){
            Intent broadCast = new Intent(ACTION_REPEAT_PLAYER);
            broadCast.putExtra("subAction", MSG_ON_SET_END_SECTION);
            broadCast.putExtra("msec", msec);
            sendBroadcast(broadCast);
        }

        return result;
    }

    /**
     * Always broadcasts -1, even when no begin point was set, so stop() can use it to reset
     * listeners' section display.
     */
    public void clearBeginSection() {
        repeatTimer.clearBeginSection();

        Intent broadCast = new Intent(ACTION_REPEAT_PLAYER);
        broadCast.putExtra("subAction", MSG_ON_SET_BEGIN_SECTION);
        broadCast.putExtra("msec", -1);
        sendBroadcast(broadCast);
    }

    /**
     * The repeat timer's onPause pauses only the MediaPlayer and leaves isPlaying true. Here that
     * mismatch is resolved by starting the player again before the end point is cleared.
     */
    public void clearEndSection() {
        // stop 후 재생명령만 남아 있는경우 재생실행
        if(isPlaying() && !mMediaPlayer.isPlaying()){
            mMediaPlayer.start();
            repeatTimer.stop();
        }

        repeatTimer.clearEndSection();

        Intent broadCast = new Intent(ACTION_REPEAT_PLAYER);
        broadCast.putExtra("subAction", MSG_ON_SET_END_SECTION);
        broadCast.putExtra("msec", -1);
        sendBroadcast(broadCast);
    }

    /**
     * The interval is taken in seconds, handed to the timer in milliseconds (3 becomes 3000) and
     * stored as seconds, matching how onCreate reads it back.
     */
    public void setRepeatInterval(int intervalSec){
        repeatTimer.setInterval(intervalSec * 1000);

        DataManager.regRepeatInterval(intervalSec);
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    /**
     * Ignores completion unless prepared and playing. A begin-only section loops back to its begin
     * point first; otherwise the play mode decides what follows.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if(!isPrepared || !isPlaying) return;

            // 구간 시작만 지정된 상태에서 재생이 완료되면 해당구간의 첫부분으로 이동
            if(repeatTimer.getBeginSection() != -1 && repeatTimer.getEndSection() == -1) {
                seekTo(repeatTimer.getBeginSection());
                // Cleared so play() calls MediaPlayer.start() again and reapplies the speed, since
                // the completed player is no longer running.
                isPlaying = false;
                play();
                return;
            }

            // Repeat-all always moves on and plays. Repeat-one replays the same track. Normal-all
            // moves on until the last item, then stops at the start of the last track. Normal-one
            // stops at the start of the same track.
            if(mPlayModeIdx == Constants.PLAY_MODE_REPEAT_ALL) {
                playNextAudio(true);
            } else if(mPlayModeIdx == Constants.PLAY_MODE_REPEAT_ONE) {
                if(getCurrentItem() == null) {
                    setNotification("play");
                    // 목록이 없는 경우 더 이상 처리할게 없음
                } else {
                    // stop() resets the saved position to 0, so prepare() reloads the same track
                    // from its start before play() resumes it.
                    stop();
                    prepare();
                    play();
                }
            } else if(mPlayModeIdx == Constants.PLAY_MODE_NORM_ALL) {
                if(getCurrentItem() == null) {
                    return;
                } else if(mAudioListController.getCurrentPosition() != mAudioListController.getAudioListSize() - 1) {
                    // Compares against the last index: with five items, positions 0 to 3 move on
                    // and position 4 stops.
                    playNextAudio(true);
                } else {
                    // Leaves the last track loaded at position 0 and not playing, because stop()
                    // reset its saved position.
                    stop();
                    prepare();
                }
            } else if(mPlayModeIdx == Constants.PLAY_MODE_NORM_ONE) {
                // Leaves the same track loaded at position 0, not playing.
                stop();
                prepare();
            }
        }
    };

    public void refreshAudioList(Item targetItem){
        mAudioListController.refresh(targetItem);
    }

    /**
     * Advances the controller and recurses past items that are null or whose file no longer
     * exists. It stops at the first playable item and returns it, or returns null when the
     * position is -1 or comes back to startPosition. For example, starting from missing position
     * 1, if 2 is missing and 3 exists, it returns the item at 3.
     */
    private Item getNextItem(){
        mAudioListController.setNextAudio();
        int position = mAudioListController.getCurrentPosition();


        if(position != -1 && position != startPosition) {
            Item item = mAudioListController.getAudioItem();
            if(item == null || !item.getFile().exists()){
                item = getNextItem();
            }

            return item;
        }
        return null;
    }

    /**
     * Returns null before init(). This is not read-only: when the current item is unusable, it
     * moves the controller to the next playable one, so calling it can change the list position.
     */
    public Item getCurrentItem(){
        if(mAudioListController == null) return null;

        Item item;
        item = mAudioListController.getAudioItem();
        if(item == null || !item.getFile().exists()) {
            startPosition = mAudioListController.getCurrentPosition();
            item = getNextItem();
        }

        return item;
    }

    public int getPlayMode() {
        return mPlayModeIdx;
    }

    /**
     * Cycles through the indexes 0 to 3, wrapping from the last back to 0. The new index is
     * persisted and is what the completion listener compares with the PLAY_MODE constants.
     */
    public int changePlayMode() {
        if(mPlayModeIdx >= (arrPlayMode.length - 1)) {
            mPlayModeIdx = 0;
        } else {
            ++mPlayModeIdx;
        }

        DataManager.regRecentPlayMode(mPlayModeIdx);

        return mPlayModeIdx;
    }

    /**
     * Below API 23 nothing is applied, but the speed is still stored and true is returned. Any
     * exception shows a toast, returns false and leaves the stored speed unchanged.
     */
    private boolean setSpeed(float speed){
        boolean result = true;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Setting a non-zero speed can start a paused MediaPlayer, so the state is read
                // first. If it was not playing, it is paused again if it started; otherwise the
                // repeat timer restarts from the current position at the new speed.
                boolean wasPlaying = mMediaPlayer.isPlaying();
                PlaybackParams playbackParams = mMediaPlayer.getPlaybackParams().setSpeed(speed);
                mMediaPlayer.setPlaybackParams(playbackParams);

                repeatTimer.stop();
                repeatTimer.setSpeed(speed);
                if(!wasPlaying){
                    if(mMediaPlayer.isPlaying()) mMediaPlayer.pause();
                } else {
                    repeatTimer.start(getCurrentPosition());
                }
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();

            Toast.makeText(this, getString(R.string.message_001), Toast.LENGTH_LONG).show();
        }

        if(result){
            DataManager.regRecentPlaybackSpeed(speed);
        }

        return result;
    }

    /**
     * Steps the stored speed by 0.1 and returns false, changing nothing, when the result leaves
     * the configured range.
     */
    private boolean setSpeed(boolean increase){
        float speed = DataManager.getRecentPlaybackSpeed();

        if (increase) {
            speed += 0.1f;
        } else {
            speed -= 0.1f;
        }

        // Rounds to one decimal to cancel float drift: 1.2 + 0.1 gives about 1.3000001, times 10
        // rounds to 13, and the result is 1.3.
        speed = (float) Math.round(speed * 10) / 10;

        if(speed > Constants.MAX_PLAYBACK_SPEED) {
            return false;
        } else if(speed < Constants.MIN_PLAYBACK_SPEED) {
            return false;
        }

        return setSpeed(speed);
    }

    /**
     * Reports 1 below API 23, where setSpeed applies nothing to the player.
     */
    public float getSpeed() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return DataManager.getRecentPlaybackSpeed();
        }
        return 1;
    }

    public void resetSpeed(){
        setSpeed(1.0f);
    }

    public boolean speedUp() {
        return setSpeed(true);
    }

    public boolean slowDown() {
        return setSpeed(false);
    }

    /**
     * timeInMs is an absolute wall-clock time, not a duration. The delay is that time minus now,
     * so now plus 600000 fires in ten minutes, and a time already past gives a negative delay,
     * which Timer.schedule rejects with IllegalArgumentException. Any earlier timer is cancelled
     * first.
     */
    public void startTimer(final long timeInMs, final DefaultEventListener<Void> onStopListener) {
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }

        sleepTimer = new Timer();
        long delay = timeInMs - System.currentTimeMillis();
        sleepTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread. If nothing is playing when it fires, it neither
                // pauses nor calls the listener, and the timer stays recorded.
                if(isPlaying()) {
                    pause();
                    stopTimer();
                    onStopListener.onEvent(null);
                }
            }
        }, delay);

        // Kept for getRemainingTime(); -1 means no timer is set.
        this.timeInMs = timeInMs;
    }

    public void stopTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
        sleepTimer = null;
        this.timeInMs = -1L;
    }

    /**
     * For example, a target of 100000 checked at 40000 leaves 60000 ms; -1 is passed through when
     * no timer is set.
     */
    public long getRemainingTime() {
        long millisTime = timeInMs;
        if (millisTime == -1L) {
            return -1L;
        }

        return millisTime - System.currentTimeMillis();
    }

    private long timeInMs = -1L;

    /**
     * Runs once; later calls return early because the controller already exists. Until it runs,
     * getCurrentItem() returns null and mediaSession is null. The controller starts at the stored
     * recent item.
     */
    public void init() {
        if(mAudioListController != null) return;

        mAudioListController = new AudioListController();
        Item recentItem = DataManager.getRecentPlayItem();
        mAudioListController.refresh(recentItem);

        mediaSession = new MediaSessionCompat(this, "MyForegroundService");
        mediaSession.setCallback(buttonCallback);
    }

    /**
     * Sets up the player, timer, notification layout, stored settings and noisy-audio receiver.
     * The list controller and media session wait for init().
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayer = new MediaPlayer();

        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        expandedView = new RemoteViews(getPackageName(), R.layout.layout_noti_controller);

        repeatTimer = new RepeatTimer();
        repeatTimer.setRepeatTimerListener(new RepeatTimer.OnRepeatTimerListener() {
            @Override
            public void onPause() {
                // Pauses the MediaPlayer only; isPlaying stays true, which clearEndSection()
                // checks for.
                mMediaPlayer.pause();
            }

            @Override
            public void onStart(int position) {
                // Seeks back, starts, then re-arms the timer from that position so the next loop
                // is timed from the begin point.
                mMediaPlayer.seekTo(position);
                mMediaPlayer.start();
                repeatTimer.start(position);
            }
        });

        // The stored interval is in seconds, converted to milliseconds as in setRepeatInterval().
        repeatTimer.setInterval(DataManager.getRepeatInterval() * 1000);

        mPlayModeIdx = DataManager.getRecentPlayMode();

        audioFocusHelper = new AudioFocusHelper(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        /** 블루투스 이어폰 */
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Releases focus, the receiver, the sleep timer, the session and the player; the player field
     * is set to null afterwards.
     */
    @Override
    public void onDestroy() {
        audioFocusHelper.abandonFocus();
        unregisterReceiver(broadcastReceiver);
        stopTimer();
        if(mediaSession != null) {
            mediaSession.release();
        }
        if(mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
        super.onDestroy();
    }

    /**
     * Single notification id, so each startForeground call replaces the same notification.
     */
    private interface NOTIFICATION_ID{
        int FOREGROUND_SERVICE = 101;
    }

    /**
     * Category for analytics events; actions are built as this plus a suffix, e.g.
     * "NOTIFICATION_PLAY".
     */
    String EVENT_CATEGORY = "NOTIFICATION";

    /**
     * Actions of the service intents fired by notification buttons and matched in onStartCommand.
     * PLAY_DUMMY, bound to the content area, has no branch there.
     */
    private interface NOTI_ACTION{
        String CLOSE_ACTION = "kr.co.galnozo.repeatPlayer.action.close";
        String PLAY_ACTION = "kr.co.galnozo.repeatPlayer.action.play";
        String PREV_ACTION = "kr.co.galnozo.repeatPlayer.action.prev";
        String PAUSE_ACTION = "kr.co.galnozo.repeatPlayer.action.pause";
        String NEXT_ACTION = "kr.co.galnozo.repeatPlayer.action.next";

        String PLAY_DUMMY = "kr.co.galnozo.repeatPlayer.action.dummy";

    }

    /**
     * Calling startForeground each time both posts or updates the notification and keeps the
     * service in the foreground.
     */
    private boolean showNotification(NotificationCompat.Builder builder){
        startForeground(NOTIFICATION_ID.FOREGROUND_SERVICE, builder.build());

        isNotificationVisible = true;

        return true;
    }

    /**
     * Returns false when no notification was shown, which lets setNotification decide whether to
     * post an empty one.
     */
    private boolean hideNotification(){
        if(!isNotificationVisible){
            return false;
        }

        // 노티피케이션 삭제
        stopForeground(true);

        isNotificationVisible = false;

        return true;
    }

    /**
     * Acts only on key-up, so each button press acts once. A missing key event or any other action
     * returns false, while every key-up returns true, including keys with no case here.
     */
    private MediaSessionCompat.Callback buttonCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            Log.d(getClass().getName(), "##### Occored ACTION_MEDIA_BUTTON");
            KeyEvent keyEvent = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if(keyEvent == null) {
                return false;
            }

            if(keyEvent.getAction() != KeyEvent.ACTION_UP) {
                return false;
            }

            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if(isPlaying()) {
                        pause();
                    } else {
                        play();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    play();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    pause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    // Prepared again, as the Stop button does, so play starts the item from its start.
                    stop();
                    prepare();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    playNextAudio();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    playPrevAudio();
                    break;
            }
            return true;
        }
    };

    @Override
    public void onRebind(Intent intent){
        onBind();
        super.onRebind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        onBind();
        return new LocalBinder();
    }

    private void onBind(){}

    /**
     * Returning true makes Android call onRebind when clients bind again later.
     */
    @Override
    public boolean onUnbind(Intent intent){
        return true;
    }

    /**
     * Gives clients in the same process the service instance directly.
     */
    public class LocalBinder extends Binder {
        public RepeatPlayerService getService(){
            return RepeatPlayerService.this;
        }
    }

    /**
     * A null intent comes from a sticky restart and is ignored. Every other intent first goes to
     * MediaButtonReceiver.handleIntent, which passes media button intents to the session callback,
     * then notification actions are matched. The file name is "-" when there is no playable item.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if(intent == null) {
            return Service.START_STICKY;
        }

        MediaButtonReceiver.handleIntent(mediaSession, intent);

        if(intent.getAction() != null) {
            String fileName = "-";
            Item item = getCurrentItem();
            if(item != null) {
                fileName = item.getFile().getName();
            }

            if (intent.getAction().equals(NOTI_ACTION.PLAY_ACTION)){
                RepeatPlayerApplication.sendEvent(
                        EVENT_CATEGORY
                        ,EVENT_CATEGORY + "_PLAY"
                        ,fileName);

                play();
            } else if(intent.getAction().equals(NOTI_ACTION.PAUSE_ACTION)) {
                RepeatPlayerApplication.sendEvent(
                        EVENT_CATEGORY
                        ,EVENT_CATEGORY + "_PAUSE"
                        ,fileName);

                pause();
            } else if(intent.getAction().equals(NOTI_ACTION.CLOSE_ACTION)) {
                RepeatPlayerApplication.sendEvent(
                        EVENT_CATEGORY
                        ,EVENT_CATEGORY + "_CLOSE"
                        ,fileName);
                // Pause is skipped when no playable item exists; the notification is removed
                // either way.
                if(getCurrentItem() != null) {
                    pause();
                }
                hideNotification();
            } else if(intent.getAction().equals(NOTI_ACTION.NEXT_ACTION)) {
                RepeatPlayerApplication.sendEvent(
                        EVENT_CATEGORY
                        ,EVENT_CATEGORY + "_NEXT"
                        ,fileName);
                playNextAudio();
            } else if(intent.getAction().equals(NOTI_ACTION.PREV_ACTION)) {
                RepeatPlayerApplication.sendEvent(
                        EVENT_CATEGORY
                        ,EVENT_CATEGORY + "_PREV"
                        ,fileName);
                playPrevAudio();
            }
        }

        return Service.START_STICKY;
    }

    /**
     * "play" binds the main button to PLAY_ACTION with the play icon, "pause" binds it to
     * PAUSE_ACTION with the pause icon, and any other string leaves it as set before. With no
     * playable item, a shown notification is hidden; if none was shown, one with empty texts is
     * posted.
     */
    private void setNotification(String sub){
        if(expandedView == null){
            expandedView = new RemoteViews(getPackageName(), R.layout.layout_noti_controller);
        }

        Intent dummyIntent = new Intent(this, RepeatPlayerService.class);
        dummyIntent.setAction(NOTI_ACTION.PLAY_DUMMY);
        // Every service PendingIntent uses request code 0; they stay distinct because their
        // intents carry different actions.
        PendingIntent pendingDummyIntent = PendingIntent.getService(this, 0, dummyIntent, 0);

        expandedView.setOnClickPendingIntent(R.id.layout_content, pendingDummyIntent);


        if(sub.equals("play")) {
            Intent playIntent = new Intent(this, RepeatPlayerService.class);
            playIntent.setAction(NOTI_ACTION.PLAY_ACTION);
            PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0, playIntent, 0);
            expandedView.setOnClickPendingIntent(R.id.btn_play, pendingPlayIntent);
            expandedView.setImageViewResource(R.id.img_play, R.drawable.btn_widget_play01);
        } else if(sub.equals("pause")){
            Intent pauseIntent = new Intent(this, RepeatPlayerService.class);
            pauseIntent.setAction(NOTI_ACTION.PAUSE_ACTION);
            PendingIntent pendingPauseIntent = PendingIntent.getService(this, 0, pauseIntent, 0);
            expandedView.setOnClickPendingIntent(R.id.btn_play, pendingPauseIntent);
            expandedView.setImageViewResource(R.id.img_play, R.drawable.btn_widget_push01);
        }

        Intent prevIntent = new Intent(this, RepeatPlayerService.class);
        prevIntent.setAction(NOTI_ACTION.PREV_ACTION);
        PendingIntent pendingPrevIntent = PendingIntent.getService(this, 0, prevIntent, 0);
        expandedView.setOnClickPendingIntent(R.id.btn_prev, pendingPrevIntent);

        Intent nextIntent = new Intent(this, RepeatPlayerService.class);
        nextIntent.setAction(NOTI_ACTION.NEXT_ACTION);
        PendingIntent pendingNextIntent = PendingIntent.getService(this, 0, nextIntent, 0);
        expandedView.setOnClickPendingIntent(R.id.btn_next, pendingNextIntent);

        Intent closeIntent = new Intent(this, RepeatPlayerService.class);
        closeIntent.setAction(NOTI_ACTION.CLOSE_ACTION);
        PendingIntent pendingCloseIntent = PendingIntent.getService(this, 0, closeIntent, 0);
        expandedView.setOnClickPendingIntent(R.id.btn_close, pendingCloseIntent);

        String strTitle = Constants.EMPTY_TEXT;
        String strArtist = Constants.EMPTY_TEXT;

        Item item = getCurrentItem();
        if(item == null) {
            if(hideNotification()){
                return;
            }
        } else {
            // Title and artist are read from the file on each call.
            Map<String, String> mapAudioInfo = Utils.getAudioInfo(this, item.getFile().getAbsolutePath());
            strTitle = mapAudioInfo.get(MediaStore.Audio.Media.TITLE);
            strArtist = mapAudioInfo.get(MediaStore.Audio.Media.ARTIST);
        }

        expandedView.setTextViewText(R.id.txt_title, strTitle);
        expandedView.setTextViewText(R.id.txt_artist, strArtist);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(NOTI_ACTION.PLAY_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification opens MainActivity, reusing an instance already at the top;
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing intent.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String channelId = "3000";
            String channelDescription = "Chanel Description";
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel channel =
                    new NotificationChannel(channelId, "Channel Name", importance);
            channel.setDescription(channelDescription);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);

            // Creating a channel whose id already exists does not reset it; Android keeps the
            // existing channel's user settings.
            mNotificationManager.createNotificationChannel(channel);

            mBuilder = new NotificationCompat.Builder(this, channelId);
        } else {
            mBuilder = new NotificationCompat.Builder(this);
        }

        mBuilder.setContentIntent(contentPendingIntent); // Set the intent that will fire when the user taps the notification
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.mipmap.ic_noti);
        mBuilder.setContent(expandedView);

        showNotification(mBuilder);
    }
}
