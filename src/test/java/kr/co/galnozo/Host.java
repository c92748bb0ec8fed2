package kr.co.galnozo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.provider.MediaStore;
import android.view.KeyEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.EnumSet;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import com.android.billingclient.api.Store;

import device.media.MediaIndexProvider;
import kr.co.galnozo.player.service.RepeatPlayerService;

/**
 * Does the part of the phone that Robolectric leaves out: the decoder, the media index and the
 * binding of the player service. Used by the launcher and the tests.
 */
public final class Host {

    /**
     * The device's decoder: a file's real duration, or an IOException when it can't be read. Once
     * prepared, a non-zero speed starts it and a zero speed pauses it, as setPlaybackParams does.
     */
    @Implements(MediaPlayer.class)
    public static class Decoder extends ShadowMediaPlayer {
        private static final EnumSet<State> PREPARED_STATES = EnumSet.of(State.PREPARED, State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETED);

        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected void setDataSource(String path) throws IOException {
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo(durationOf(new File(path)), 0));
            super.setDataSource(path);
        }

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
            if (!PREPARED_STATES.contains(getState())) return;
            if (params.getSpeed() == 0) {
                _pause();
            } else if (!isPlaying()) {
                start();
            }
        }
    }

    /** The device's metadata reader, with the same durations. */
    @Implements(MediaMetadataRetriever.class)
    public static class MetadataReader extends ShadowMediaMetadataRetriever {
        @Implementation
        protected void setDataSource(String path) {
            try {
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationOf(new File(path))));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
            super.setDataSource(path);
        }
    }

    /** javax.sound.sampled reads WAV, AIFF and AU. */
    static int durationOf(File file) throws IOException {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
            return (int) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate());
        } catch (UnsupportedAudioFileException e) {
            throw new IOException(e);
        }
    }

    /**
     * Registers the media index and makes bindService of RepeatPlayerService connect to a real
     * service, as the system does. The app's static state is cleared first, since it outlives a
     * test.
     */
    public static RepeatPlayerService start() throws Exception {
        Class<?> dbHelper = Class.forName("kr.co.galnozo.data.manager.RepeatPlayerDBHelper");
        Field instance = dbHelper.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainActivity.player = null;
        Store.reset();

        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaIndexProvider.class, MediaStore.AUTHORITY);
        RepeatPlayerService service = Robolectric.buildService(RepeatPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RepeatPlayerService.class), service.onBind(new Intent()));
        return service;
    }

    /** Starts MainActivity from the given intent, or the launcher's, and lets the main looper run. */
    public static MainActivity launch(Intent intent) {
        if (intent == null) intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    /** Lets the main looper run what is due within ms. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Presses and releases Back on the activity, then lets the main looper run. */
    public static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    /** Writes a silent 8 kHz mono WAV file of the given length. */
    public static File wav(File dir, String name, int seconds) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        byte[] samples = new byte[8000 * seconds];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }
}
