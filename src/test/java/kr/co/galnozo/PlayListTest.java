/*
 * Drives the play-list page against two categories built before launch. rows reads the text of the
 * laid-out list children, row finds a child by that text, and open taps a row or the header. check
 * ticks a row, and confirm presses a menu button and then OK on the dialog it raises. One test
 * opens a category, plays within it and reorders it by drag. The other removes items from a list,
 * removes a whole category and deletes files from disk.
 */
package kr.co.galnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.galnozo.common.SimpleItemTouchHelperCallback;
import kr.co.galnozo.common.animation.VisibleLayout;
import kr.co.galnozo.data.dto.AudioDTO;
import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.subView.browser.Item;
import kr.co.galnozo.subView.browser.playList.PlayListAdapter;

/** Play lists. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Decoder.class, Host.MetadataReader.class})
public class PlayListTest {
    private final File storage = Environment.getExternalStorageDirectory();
    private MainActivity activity;
    private View page;
    private int zed;
    private int alpha;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** Zed holds Music/b, Music/a and Other/x, in that order; Alpha holds Other/y and Music/a. */
    private void launch() throws Exception {
        // regCategory returns the id used later to add audio and to read the list back.
        zed = DataManager.regCategory("Zed");
        alpha = DataManager.regCategory("Alpha");
        for (String path : new String[]{"Music/a.wav", "Music/b.wav", "Other/x.wav", "Other/y.wav"}) {
            File file = new File(storage, path);
            Host.wav(file.getParentFile(), file.getName(), 2);
        }
        add(zed, "Music/b.wav");
        add(zed, "Music/a.wav");
        add(zed, "Other/x.wav");
        add(alpha, "Other/y.wav");
        add(alpha, "Music/a.wav");
        activity = Host.launch(null);
        activity.tabPlayList.performClick();
        // One second lets the page switch and the category list load before any rows are read.
        Host.idle(1000);
        page = activity.playListView;
    }

    private void add(int category, String path) {
        Item item = new Item();
        // Both setFile arguments are the same storage file here.
        item.setFile(new File(storage, path), new File(storage, path));
        DataManager.regAudio(category, item);
    }

    @Test
    public void opensACategoryPlaysWithinItAndKeepsANewOrder() throws Exception {
        launch();
        // Recently played comes first, then the categories by name, so Alpha precedes Zed although
        // Zed was created first.
        assertEquals(List.of("Recently played", "Alpha", "Zed"), rows());
        open("Zed");
        assertEquals("Zed", ((TextView) page.findViewById(R.id.item_text)).getText().toString());
        // Inside a category, rows keep the order of addition, not name order.
        assertEquals(List.of("b.wav", "a.wav", "x.wav"), rows());

        open("a.wav");
        assertTrue(MainActivity.player.isPlaying());
        // Next plays the row after a in Zed, which is x, so playback stays inside the category.
        activity.findViewById(R.id.btn_next_file).performClick();
        Host.idle(0);
        assertEquals("x", title());

        RecyclerView list = page.findViewById(R.id.list);
        // The callback is built on the list's own adapter, so onMove and clearView are called here
        // as a real drag would call them.
        SimpleItemTouchHelperCallback drag = new SimpleItemTouchHelperCallback((PlayListAdapter) list.getAdapter());
        RecyclerView.ViewHolder b = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder a = list.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder x = list.findViewHolderForAdapterPosition(2);
        // Moving x over a and then over b takes it from position 2 to 0. clearView ends the drag,
        // and the DataManager read below shows the new order is saved, not only displayed.
        drag.onMove(list, x, a);
        drag.onMove(list, x, b);
        drag.clearView(list, x);
        Host.idle(0);
        assertEquals(List.of("x.wav", "b.wav", "a.wav"), rows());
        assertEquals(List.of("x.wav", "b.wav", "a.wav"), names(DataManager.getAudioList(zed)));
        activity.findViewById(R.id.btn_next_file).performClick();
        Host.idle(0);
        // x is now first and still playing, so Next plays b, the item after it in the new order.
        assertEquals("b", title());

        // Tapping the header goes back to the category list.
        open(null);
        assertEquals(List.of("Recently played", "Alpha", "Zed"), rows());
    }

    @Test
    public void removesFromTheListDeletesFilesAndChecksAll() throws Exception {
        launch();
        open("Zed");
        open("b.wav");
        check("b.wav");
        // Removing from the list keeps the file on disk. Because b was playing, playback moves on
        // to a.
        confirm(R.id.btn_removeOnTheList);
        assertEquals(List.of("a.wav", "x.wav"), rows());
        assertTrue(new File(storage, "Music/b.wav").exists());
        assertEquals("a", title());
        assertTrue(MainActivity.player.isPlaying());

        open(null);
        check("Zed");
        // With a category row checked, the delete-file button is hidden and only removal is
        // offered.
        assertEquals(View.GONE, page.findViewById(R.id.btn_deleteFile).getVisibility());
        confirm(R.id.btn_removeOnTheList);
        assertEquals(List.of("Recently played", "Alpha"), rows());
        assertEquals(List.of(), DataManager.getAudioList(zed));
        // Removing the category that held the playing item stops playback.
        assertFalse(MainActivity.player.isPlaying());

        open("Alpha");
        VisibleLayout menus = page.findViewById(R.id.layout_menus);
        assertFalse(menus.isVisible());
        // The first item_check found under the page works as check-all: ticking it shows the
        // menus, and the delete then removes both rows.
        page.findViewById(R.id.item_check).performClick();
        Host.idle(0);
        assertTrue(menus.isVisible());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_deleteFile).getVisibility());
        confirm(R.id.btn_deleteFile);
        // Deletion removes y and a from disk, even though a was also in Zed; x was never in Alpha
        // and stays.
        assertFalse(new File(storage, "Other/y.wav").exists() || new File(storage, "Music/a.wav").exists());
        assertTrue(new File(storage, "Other/x.wav").exists());
        assertEquals(List.of(), rows());
        assertEquals(List.of(), DataManager.getAudioList(alpha));
        // An emptied category shows the no-file text.
        assertEquals(View.VISIBLE, page.findViewById(R.id.txt_noFile).getVisibility());
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.txt_title)).getText().toString();
    }

    /** Taps the named row, or the header when name is null. */
    private void open(String name) {
        (name == null ? page.findViewById(R.id.layout_dirInfo) : row(name)).performClick();
        // 400 ms runs the work the tap posts, such as loading a list or starting playback, before
        // the next rows are read.
        Host.idle(400);
    }

    private void check(String name) {
        row(name).findViewById(R.id.item_check).performClick();
        Host.idle(0);
    }

    private void confirm(int button) {
        page.findViewById(button).performClick();
        Host.idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
    }

    private View row(String name) {
        RecyclerView list = page.findViewById(R.id.list);
        // Rows are matched by their index in rows(), so the row must be laid out. A name that is
        // not found gives index -1, and getChildAt returns null for it.
        return list.getChildAt(rows().indexOf(name));
    }

    private List<String> rows() {
        RecyclerView list = page.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        // Only laid-out children are read; the lists here have at most three rows, so all of them
        // are on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_text)).getText().toString());
        }
        return names;
    }

    private static List<String> names(List<AudioDTO> audios) {
        List<String> names = new ArrayList<>();
        for (AudioDTO audio : audios) names.add(audio.getName());
        return names;
    }
}
