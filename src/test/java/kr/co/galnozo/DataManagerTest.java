/*
 * Checks DataManager's stored lists, starting each test from the fresh store that Host.start
 * gives. These are the recently played category with id 1, user categories of play items, and the
 * saved recent item with the list rebuilt from it. Play lists are made with regCategory and
 * regAudio, read back as AudioDTO rows and wrapped in PlayItem. The recent list comes from the
 * folder of a file item or from the category of a play item.
 */
package kr.co.galnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.galnozo.data.dto.AudioDTO;
import kr.co.galnozo.data.dto.CategoryDTO;
import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.subView.browser.Item;
import kr.co.galnozo.subView.browser.playList.PlayItem;

/** The stored lists (recently played, play lists) and the restored item and list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Decoder.class, Host.MetadataReader.class})
public class DataManagerTest {
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private Item item(File file) {
        Item item = new Item();
        item.setFile(file, new File("/STORAGE/Music/" + file.getName()));
        return item;
    }

    // Takes the stored path of an AudioDTO and the real file's path of anything else, which must
    // then be an Item, so both kinds of list compare as strings.
    private static List<String> paths(List<? extends Object> list) {
        List<String> paths = new ArrayList<>();
        for (Object o : list) {
            paths.add(o instanceof AudioDTO ? ((AudioDTO) o).getPath() : ((Item) o).getFile().getPath());
        }
        return paths;
    }

    /** A category holding a, b and c of Music, in that order. */
    private List<PlayItem> category(String name) {
        // regCategory returns the new category's id. The three files are registered without being
        // written to disk, so only their paths matter.
        int id = DataManager.regCategory(name);
        for (String file : new String[]{"a.wav", "b.wav", "c.wav"}) DataManager.regAudio(id, item(new File(music, file)));
        List<PlayItem> items = new ArrayList<>();
        // getAudioList returns the rows in stored order, so the items follow a, b, c.
        for (AudioDTO audio : DataManager.getAudioList(id)) {
            PlayItem item = new PlayItem();
            item.setDTO(audio);
            items.add(item);
        }
        return items;
    }

    @Test
    public void recentlyPlayedKeepsTheNewestFiftyOnce() throws Exception {
        String first = new File(music, "0.wav").getPath();
        DataManager.regRecentAudio(item(new File(first)));
        // Waits over a second so the first entry's stored time is older than that of the 49 that
        // follow, which puts it last in the list.
        Thread.sleep(1100);
        for (int i = 1; i < 50; i++) DataManager.regRecentAudio(item(new File(music, i + ".wav")));
        // Category 1 is recently played, newest first, so with 50 entries the oldest sits at index
        // 49.
        List<AudioDTO> recent = DataManager.getAudioList(1);
        assertEquals(50, recent.size());
        assertEquals("newest first", first, recent.get(49).getPath());

        // 7.wav is already listed, so playing it again adds no row: the size stays 50 and 0.wav
        // stays last.
        DataManager.regRecentAudio(item(new File(music, "7.wav")));
        recent = DataManager.getAudioList(1);
        assertEquals("played again, not added", first, recent.get(49).getPath());
        assertEquals(50, recent.size());
        // 50.wav is new, which would make 51 entries, so the oldest, 0.wav, is dropped to keep 50.
        DataManager.regRecentAudio(item(new File(music, "50.wav")));
        recent = DataManager.getAudioList(1);
        assertEquals(50, recent.size());
        assertFalse("oldest dropped", paths(recent).contains(first));
    }

    @Test
    public void playListKeepsItsOrderAndGoesWithItsCategory() {
        List<PlayItem> kept = category("kept");
        List<PlayItem> gone = category("gone");
        // Reorders to c, a, b. modifyOrderSeqByList stores each item's new place, and reading the
        // category back must give that order.
        List<PlayItem> order = List.of(kept.get(2), kept.get(0), kept.get(1));
        DataManager.modifyOrderSeqByList(order);
        assertEquals(paths(order), paths(DataManager.getAudioList(kept.get(0).getCategoryId())));

        // getCategory gives the PlayItem that deleteCategory takes. The category's audio rows go
        // with it, the category list keeps recently played first and then kept, and kept's three
        // rows stay.
        PlayItem category = DataManager.getCategory(gone.get(0).getCategoryId());
        DataManager.deleteCategory(category);
        assertTrue(DataManager.getAudioList(category.getId()).isEmpty());
        List<String> names = new ArrayList<>();
        for (CategoryDTO dto : DataManager.getCategoryList()) names.add(dto.getName());
        assertEquals(List.of(RuntimeEnvironment.getApplication().getString(R.string.recently_played), "kept"), names);
        assertEquals(3, DataManager.getAudioList(kept.get(0).getCategoryId()).size());
    }

    @Test
    public void recentFileAndItsFolder() throws Exception {
        File a = Host.wav(music, "a.wav", 1);
        File b = Host.wav(music, "b.wav", 1);
        Host.wav(new File(music, "sub"), "s.wav", 1);
        // Saving the sub folder as the recent directory makes the recent list that folder's audio,
        // here only s.wav.
        DataManager.regRecentDirectory(item(new File(music, "sub")));
        assertEquals(List.of(new File(music, "sub/s.wav").getPath()), paths(DataManager.getRecentPlayList()));

        Item played = item(b);
        played.setPlayPosition(1500);
        // A saved file item comes back as a plain Item with the same real file, shown path and
        // play position. The recent list becomes the files of its folder, a then b, without the
        // sub folder.
        DataManager.setRecentPlayItem(played);
        Item restored = DataManager.getRecentPlayItem();
        assertFalse(restored instanceof PlayItem);
        assertEquals(b, restored.getFile());
        assertEquals(played.getFakeFile(), restored.getFakeFile());
        assertEquals(1500, restored.getPlayPosition());
        assertEquals(List.of(a.getPath(), b.getPath()), paths(DataManager.getRecentPlayList()));
    }

    @Test
    public void recentPlayItemAndItsPlayList() {
        List<PlayItem> items = category("list");
        // The stored order becomes b, c, a, so the played item c sits at index 1 with position
        // 900.
        DataManager.modifyOrderSeqByList(List.of(items.get(1), items.get(2), items.get(0)));
        PlayItem played = items.get(2);
        played.setPlayPosition(900);
        DataManager.setRecentPlayItem(played);

        // A saved play item comes back equal, with its position. The recent list is its category
        // in stored order, made of PlayItems rather than the files of a folder.
        Item restored = DataManager.getRecentPlayItem();
        assertEquals(played, restored);
        assertEquals(900, restored.getPlayPosition());
        List<Item> list = DataManager.getRecentPlayList();
        assertEquals(paths(List.of(items.get(1), items.get(2), items.get(0))), paths(list));
        assertTrue(list.get(0) instanceof PlayItem);

        // Deleting the played audio from its category also clears the saved recent item.
        DataManager.deleteAudio(played);
        assertNull(DataManager.getRecentPlayItem());
    }
}
