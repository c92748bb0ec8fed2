/*
 * Drives MainActivity's file browser page under Robolectric. Rows are read from the RecyclerView's
 * bound child views and opened by clicking them, and the folder header is clicked to go up. Each
 * action is followed by running the main looper so the page can update. The first test walks the
 * virtual root with its STORAGE and Audio entries, checks sorting, filtering and the empty-folder
 * notice, and checks that the last folder comes back on a new launch. The second plays and pauses
 * a file by tapping it and checks the recently played list.
 */
package kr.co.galnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.galnozo.data.dto.AudioDTO;
import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.subView.browser.Item;

/** File browser, play from the browser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Decoder.class, Host.MetadataReader.class})
public class FileBrowserTest {
    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void browsesFoldersAndAudioAndRemembersWhere() throws Exception {
        File music = new File(storage, "Music");
        // b is written before A, and the rows must still read A.wav then b.wav after the folder
        // Sub. notes.txt and .hidden must not be listed at all.
        Host.wav(music, "b.wav", 1);
        Host.wav(music, "A.wav", 1);
        Host.wav(new File(music, "Sub"), "c.wav", 1);
        new File(music, "notes.txt").createNewFile();
        new File(music, ".hidden").mkdirs();
        // Twenty folders, d10 to d29, give Many enough rows to scroll.
        for (int i = 10; i < 30; i++) new File(storage, "Many/d" + i).mkdirs();

        MainActivity activity = Host.launch(null);
        activity.tabFileList.performClick();
        Host.idle(1000);
        View page = activity.fileListView;
        // The root lists two entries: STORAGE, for browsing the storage, and Audio.
        assertEquals(List.of("STORAGE", "Audio"), rows(page));
        open(page, "STORAGE");
        assertEquals(List.of("Many", "Music"), rows(page));
        open(page, "Music");
        assertEquals("/STORAGE/Music", header(page));
        assertEquals(List.of("Sub", "A.wav", "b.wav"), rows(page));

        up(page);
        up(page);
        // Under Audio, the folders holding audio are listed flat, Music and Sub. Audio/Music shows
        // only its own files, without the Sub folder.
        open(page, "Audio");
        assertEquals(List.of("Music", "Sub"), rows(page));
        open(page, "Music");
        assertEquals("/Audio/Music", header(page));
        assertEquals(List.of("A.wav", "b.wav"), rows(page));
        up(page);
        up(page);
        assertEquals("/", header(page));

        open(page, "STORAGE");
        open(page, "Many");
        RecyclerView list = page.findViewById(R.id.list);
        // Scrolls down before opening d29, so the return trip can check that the place past row 5
        // is kept.
        list.scrollToPosition(19);
        Host.idle(100);
        open(page, "d29");
        // d29 is empty, so the no-file notice shows and no rows are bound; going up hides the
        // notice again.
        assertEquals(View.VISIBLE, page.findViewById(R.id.txt_noFile).getVisibility());
        assertEquals(List.of(), rows(page));
        up(page);
        assertEquals(View.GONE, page.findViewById(R.id.txt_noFile).getVisibility());
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 5);

        // A new launch reopens the folder browsed last, Many, with d10 as the first row on screen.
        MainActivity again = Host.launch(null);
        assertEquals("/STORAGE/Many", header(again.fileListView));
        assertEquals("d10", rows(again.fileListView).get(0));
    }

    @Test
    public void tappingAFilePlaysItPausesItAndKeepsItInRecentlyPlayed() throws Exception {
        File music = new File(storage, "Music");
        Host.wav(music, "a.wav", 2);
        Host.wav(music, "b.wav", 3);
        // Saving Music as the recent folder makes the browser open there on launch, so a.wav can
        // be tapped at once.
        Item dir = new Item();
        dir.setFile(music, new File("/STORAGE/Music"));
        DataManager.regRecentDirectory(dir);
        MainActivity activity = Host.launch(null);
        activity.tabFileList.performClick();
        Host.idle(1000);
        View page = activity.fileListView;
        ImageView play = activity.findViewById(R.id.img_play);

        open(page, "a.wav");
        assertEquals("a", text(activity, R.id.txt_title));
        // The total time is the decoder's duration of the 2-second WAV, shown as 00:02.
        assertEquals("00:02", text(activity, R.id.txt_tot_time));
        assertTrue(MainActivity.player.isPlaying());
        // The play button image follows the player: btn_push while playing, and btn_play once
        // tapping the same file again pauses it.
        assertEquals(R.drawable.btn_push, shadowOf(play.getDrawable()).getCreatedFromResId());
        open(page, "a.wav");
        assertFalse(MainActivity.player.isPlaying());
        assertEquals(R.drawable.btn_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        Thread.sleep(1100); // the store keeps times in whole seconds
        open(page, "b.wav");
        assertEquals("b", text(activity, R.id.txt_title));
        // Recently played, category 1, lists b before a because b was played later.
        assertEquals(List.of("b.wav", "a.wav"), names(DataManager.getAudioList(1)));
    }

    // Reads only the bound child views, so the result is what is on screen, not the whole adapter.
    private static List<String> rows(View page) {
        RecyclerView list = page.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_text)).getText().toString());
        }
        return names;
    }

    // Takes the first item_text in the page, which the assertions treat as the header's shown
    // path.
    private static String header(View page) {
        return ((TextView) page.findViewById(R.id.item_text)).getText().toString();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> names(List<AudioDTO> audios) {
        List<String> names = new ArrayList<>();
        for (AudioDTO audio : audios) names.add(audio.getName());
        return names;
    }

    // Clicking the header goes up one folder; 400 ms of looper time lets the page finish the
    // change.
    private static void up(View page) {
        page.findViewById(R.id.layout_dirInfo).performClick();
        Host.idle(400);
    }

    // A name that is not on screen gives index -1 and a null child, so the click fails with an
    // exception.
    private static void open(View page, String name) {
        RecyclerView list = page.findViewById(R.id.list);
        list.getChildAt(rows(page).indexOf(name)).performClick();
        Host.idle(400);
    }
}
