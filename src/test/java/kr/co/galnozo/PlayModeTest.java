/*
 * Drives the player service directly over three one-second files, a.wav, b.wav and c.wav, with
 * a.wav stored as the last played item so the launch opens it. playToTheEnd switches the service
 * to a mode, rewinds, plays and waits past the end of the file. Each step of the end-of-file test
 * therefore starts from wherever the previous step left the service. The speed test works on the
 * stored playback speed, which speedUp and slowDown read and write.
 */
package kr.co.galnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.player.service.RepeatPlayerService;
import kr.co.galnozo.subView.browser.Item;

/** The service's rules: what the end of a file does in each play mode, and the speed bounds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Decoder.class, Host.MetadataReader.class})
public class PlayModeTest {
    private RepeatPlayerService service;

    @Before
    public void setUp() throws Exception {
        service = Host.start();
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        // Each file is one second long, which is why waits of 1100 ms get past an end.
        for (String name : new String[]{"a.wav", "b.wav", "c.wav"}) Host.wav(dir, name, 1);
        Item item = new Item();
        item.setFile(new File(dir, "a.wav"), new File("/STORAGE/Music/a.wav"));
        DataManager.setRecentPlayItem(item);
        Host.launch(null);
    }

    private String current() {
        return service.getCurrentItem().getFile().getName();
    }

    /** Plays the current item from its start, in the given mode, until just after its end. */
    private void playToTheEnd(int mode) {
        while (service.getPlayMode() != mode) service.changePlayMode();
        // The loop above cycles modes one step at a time, so a mode the service never reaches
        // would spin forever. Rewinding makes each call play the whole current file.
        service.seekTo(0);
        if (!service.isPlaying()) service.play();
        // 1100 ms is 100 ms past the one-second length.
        Host.idle(1100);
    }

    @Test
    public void endOfAFileInEachPlayMode() {
        playToTheEnd(0);
        assertEquals("b.wav", current());
        assertTrue(service.isPlaying());
        // Moves to c.wav, the last file, where mode 0 stops instead of moving on.
        service.playNextAudio();
        playToTheEnd(0);
        assertEquals("c.wav", current());
        assertFalse(service.isPlaying());
        assertTrue(service.isPrepared());
        assertEquals(0, service.getCurrentPosition());

        playToTheEnd(1);
        assertEquals("c.wav", current());
        assertFalse(service.isPlaying());
        assertEquals(0, service.getCurrentPosition());

        // In mode 2 the end of the last file wraps to the first and keeps playing.
        playToTheEnd(2);
        assertEquals("a.wav", current());
        assertTrue(service.isPlaying());

        playToTheEnd(3);
        assertEquals("a.wav", current());
        assertTrue(service.isPlaying());
        // Mode 3 restarts the same file, and a position under 200 ms shows it went back to the
        // start.
        assertTrue(service.getCurrentPosition() < 200);

        // A begin point without an end: the end of the file goes back to A and plays on.
        service.seekTo(600);
        // Lets the seek land before the position is taken as the begin point.
        Host.idle(0);
        service.setBeginSection(service.getCurrentPosition());
        Host.idle(450);
        assertEquals("a.wav", current());
        assertTrue(service.isPlaying());
        // From A at 600 ms, 450 ms of play would reach 1050 in a one-second file. The wrap back to
        // A leaves the position about 50 ms past A, within 30.
        assertEquals(service.getBeginSection() + 50, service.getCurrentPosition(), 30);
    }

    @Test
    public void speedStaysWithinHalfToDouble() {
        DataManager.regRecentPlaybackSpeed(1.9f);
        assertTrue(service.speedUp());
        // 1.9 plus one 0.1 step reaches the 2.0 ceiling. The next speedUp returns false and leaves
        // the stored speed at 2.0.
        assertEquals(2.0f, service.getSpeed(), 0.001f);
        assertFalse(service.speedUp());
        assertEquals(2.0f, DataManager.getRecentPlaybackSpeed(), 0.001f);

        DataManager.regRecentPlaybackSpeed(0.6f);
        assertTrue(service.slowDown());
        // Likewise 0.6 steps down to the 0.5 floor, and a further slowDown is refused.
        assertEquals(0.5f, service.getSpeed(), 0.001f);
        assertFalse(service.slowDown());
        assertEquals(0.5f, DataManager.getRecentPlaybackSpeed(), 0.001f);
    }
}
