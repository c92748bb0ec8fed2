/*
 * Checks how AudioListController builds the player's list from the folder of the recent item and
 * steps through it. Each test writes WAV files with Host, saves an item as the recent one, calls
 * refresh with it and then moves with setNextAudio and setPrevAudio, reading the position and item
 * back after each step.
 */
package kr.co.galnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.player.AudioListController;
import kr.co.galnozo.subView.browser.Item;

/** The player's list (previous/next, playing from the browser) built from the recent item. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Decoder.class, Host.MetadataReader.class})
public class AudioListControllerTest {
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Music");
    private final AudioListController list = new AudioListController();

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    // Makes an item for the file, with a shown path under /STORAGE/Music, and saves it as the
    // recent play item before refresh is given it.
    private Item recent(File file) {
        Item item = new Item();
        item.setFile(file, new File("/STORAGE/Music/" + file.getName()));
        DataManager.setRecentPlayItem(item);
        return item;
    }

    @Test
    public void nextAndPreviousWrapAroundTheFolder() throws Exception {
        File a = Host.wav(dir, "a.wav", 1);
        File b = Host.wav(dir, "b.wav", 1);
        File c = Host.wav(dir, "c.wav", 1);
        // b is the middle of three files, so refresh should place it at position 1. Play position
        // 700 lets the test see it reset to 0 once the list moves off it.
        Item current = recent(b);
        current.setPlayPosition(700);

        list.refresh(current);
        assertEquals(3, list.getAudioListSize());
        assertEquals(1, list.getCurrentPosition());
        assertSame(current, list.getAudioItem());

        // Next from c (index 2) wraps to a (index 0), and previous from a wraps back to c; one
        // more previous returns the very object passed to refresh.
        list.setNextAudio();
        assertEquals(c, list.getAudioItem().getFile());
        assertEquals("the item left starts over", 0, current.getPlayPosition());
        list.setNextAudio();
        assertEquals(a, list.getAudioItem().getFile());
        list.setPrevAudio();
        assertEquals(c, list.getAudioItem().getFile());
        list.setPrevAudio();
        assertSame(current, list.getAudioItem());
    }

    @Test
    public void anEmptyFolderGivesNoItem() throws Exception {
        dir.mkdirs();
        // The file is never written, so the folder holds no audio. The list is then empty with
        // position -1 and no item, and moving either way leaves it so.
        Item gone = recent(new File(dir, "gone.wav"));

        list.refresh(gone);
        assertEquals(0, list.getAudioListSize());
        assertNull(list.getAudioItem());
        list.setNextAudio();
        assertEquals(-1, list.getCurrentPosition());
        assertNull(list.getAudioItem());
        list.setPrevAudio();
        assertEquals(-1, list.getCurrentPosition());
        assertNull(list.getAudioItem());
    }
}
