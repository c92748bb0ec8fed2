/*
 * Drives RepeatPlayerService the way Android delivers media buttons and audio interruptions, using
 * two short WAVs, a and b, with a as the recently played item. setUp keeps the service returned by
 * Host.start and launches the main activity. One test feeds key presses through onStartCommand
 * after rerouting the session controller by reflection, and checks play, pause, skip, stop and
 * resume. Another checks that a broadcast press and release are forwarded once with a keyCode
 * extra. The last checks that playback pauses on audio-focus loss and on the becoming-noisy
 * broadcast.
 */
package kr.co.galnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.player.service.RepeatPlayerService;
import kr.co.galnozo.subView.browser.Item;

/** Media keys reach the service's session callback; focus loss and noisy output pause. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Decoder.class, Host.MetadataReader.class})
public class MediaKeysTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RepeatPlayerService service;

    @Before
    public void setUp() throws Exception {
        // The service is kept so the tests can call onStartCommand on it directly and read its
        // state.
        service = Host.start();
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        File a = Host.wav(dir, "a.wav", 3);
        Host.wav(dir, "b.wav", 3);
        Item item = new Item();
        // Making a the recent item before launch is what lets a key press play a, with b next in
        // the same folder.
        item.setFile(a, new File("/STORAGE/Music/a.wav"));
        DataManager.setRecentPlayItem(item);
        Host.launch(null);
    }

    private static Intent button(int action, int code) {
        // The intent names no component, like a system media-button broadcast; KeyEvent(action,
        // code) gives a repeat count of zero.
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
    }

    /** A press and a release, handed to the service as MediaButtonReceiver does. */
    private void press(int code) {
        // Flags 0 and start id 1 are passed each time. Host.idle(0) then runs the main-thread work
        // the key queued, before the test asserts state.
        service.onStartCommand(button(KeyEvent.ACTION_DOWN, code), 0, 1);
        service.onStartCommand(button(KeyEvent.ACTION_UP, code), 0, 1);
        Host.idle(0);
    }

    /**
     * Robolectric has no media session service: the session's controller talks to a do-nothing
     * proxy, so MediaButtonReceiver.handleIntent's dispatchMediaButtonEvent goes nowhere. This does
     * the system's part: the controller's sendMediaButton reaches the session's callback stub.
     */
    private void routeSessionAsTheSystemDoes() throws Exception {
        // The session is a private field of the service, so it is read by reflection; renaming
        // that field makes this lookup throw.
        Field field = RepeatPlayerService.class.getDeclaredField("mediaSession");
        field.setAccessible(true);
        MediaSessionCompat session = (MediaSessionCompat) field.get(service);
        // mCbStub is the framework session's binder-side callback object. Calling
        // onMediaButtonFromController on it enters the session the way a controller command would.
        Object stub = ReflectionHelpers.getField(session.getMediaSession(), "mCbStub");
        Class<?> controller = Class.forName("android.media.session.ISessionController");
        Object system = Proxy.newProxyInstance(controller.getClassLoader(), new Class<?>[]{controller}, (proxy, method, args) -> {
            // Every controller call other than sendMediaButton returns null and does nothing.
            // args[0] is passed on as the caller's package name and args[1] as the key event.
            if (!method.getName().equals("sendMediaButton")) return null;
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]);
            stub.getClass().getMethod("onMediaButtonFromController", String.class, int.class, int.class, Intent.class)
                    .invoke(stub, args[0], 0, 0, intent);
            // Returning true reports the button as handled to the controller.
            return true;
        });
        // Replacing mSessionBinder in the platform MediaController sends all its calls to this
        // proxy.
        ReflectionHelpers.setField(session.getController().getMediaController(), "mSessionBinder", system);
    }

    @Test
    public void mediaButtonsReachTheSessionCallback() throws Exception {
        routeSessionAsTheSystemDoes();
        // The first press acts on the prepared but idle item a and must start it; PLAY_PAUSE then
        // toggles it off.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(service.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(service.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(service.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("b.wav", service.getCurrentItem().getFile().getName());
        assertTrue(service.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("a.wav", service.getCurrentItem().getFile().getName());
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(service.isPlaying());
        assertTrue(service.isPrepared());
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        // One second of playback moves the position off zero, so the later check that PLAY after
        // STOP restarts at 0 has something to prove.
        Host.idle(1000);
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        // After STOP, the test checks the service's internal MediaPlayer directly rather than
        // through service.isPlaying.
        MediaPlayer player = ReflectionHelpers.getField(service, "mMediaPlayer");
        assertFalse(player.isPlaying());
        // PLAY after STOP plays the item from its start.
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(service.isPlaying());
        assertEquals(0, service.getCurrentPosition());
        Host.idle(500);
        // Exactly 500 after a restart from 0 shows that the position follows the clock that
        // Host.idle advances.
        assertEquals(500, service.getCurrentPosition());
        // With no playable file left, PAUSE still pauses.
        for (File file : new File(Environment.getExternalStorageDirectory(), "Music").listFiles()) file.delete();
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(player.isPlaying());
    }

    @Test
    public void mediaIntentReceiverForwardsReleasedKeys() {
        // These are sent as broadcasts, so they reach the app's registered media receiver rather
        // than the service.
        app.sendBroadcast(button(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        app.sendBroadcast(button(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        Host.idle(0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        int forwarded = 0;
        for (Intent intent : sent) {
            // Forwarded intents are recognized only by their keyCode extra; the two originals
            // carry EXTRA_KEY_EVENT instead.
            if (intent.hasExtra("keyCode")) {
                forwarded++;
                assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, intent.getIntExtra("keyCode", -1));
            }
        }
        // One forward for a down-and-up pair means the down is dropped and only the release is
        // passed on.
        assertEquals(1, forwarded);
    }

    @Test
    public void focusLossAndNoisyOutputPause() {
        // Playback is started before the last focus request is read, so the listener taken is the
        // one in force while playing.
        MainActivity.player.playOrPause();
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());
        MainActivity.player.playOrPause();
        // A transient loss pauses too, and the playOrPause that follows shows a manual press
        // resumes after it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        MainActivity.player.playOrPause();
        assertTrue(service.isPlaying());
        // The noisy broadcast goes through the application, so idle(0) has to run before its
        // effect shows.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Host.idle(0);
        assertFalse(service.isPlaying());
    }
}
