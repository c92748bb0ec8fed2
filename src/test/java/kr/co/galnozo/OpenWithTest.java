/*
 * Checks launching the main activity with a VIEW intent for audio. The viewed file replaces the
 * stored recent item, starts playing and fills in the player's title and total time. The second
 * test passes a MediaStore audio content URI instead of a file URI and expects the file it names
 * to play.
 */
package kr.co.galnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.subView.browser.Item;

/** Open with. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Decoder.class, Host.MetadataReader.class})
public class OpenWithTest {
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void aViewedFileBecomesTheRecentItemAndPlays() throws Exception {
        File a = Host.wav(music, "a.wav", 2);
        File b = Host.wav(music, "b.wav", 3);
        Item last = new Item();
        last.setFile(a, new File("/STORAGE/Music/a.wav"));
        DataManager.setRecentPlayItem(last);

        // Uri.fromFile gives a file: URI, unlike the content URI used in the other test.
        MainActivity activity = Host.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(b), "audio/*"));

        assertEquals(b, DataManager.getRecentPlayItem().getFile());
        assertTrue(MainActivity.player.isPlaying());
        assertEquals(b, MainActivity.player.getCurrentItem().getFile());
        assertEquals("b", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        // b.wav was written three seconds long, so the total time shows 00:03.
        assertEquals("00:03", ((TextView) activity.findViewById(R.id.txt_tot_time)).getText().toString());
    }

    /** A link of the media index plays the file it names. */
    @Test
    public void aMediaIndexUriPlays() throws Exception {
        Host.wav(music, "a.wav", 2);
        File b = Host.wav(music, "b.wav", 3);
        Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // The test expects row id 2 of the media index to name b.wav, the second of the two files
        // written.
        Host.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.withAppendedPath(media, "2"), "audio/*"));
        assertTrue(MainActivity.player.isPlaying());
        assertEquals(b, MainActivity.player.getCurrentItem().getFile());
    }
}
