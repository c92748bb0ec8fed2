/*
 * Checks Utils helpers under Robolectric: version comparison, rounding milliseconds to seconds,
 * time text, and picking the next unchecked item after a delete. It also checks the browser folder
 * listing. That listing shows real storage under a shown /STORAGE root and an /Audio view, and
 * sorts folders before files with case ignored.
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
import java.util.ArrayList;
import java.util.List;

import kr.co.galnozo.subView.browser.Item;
import kr.co.galnozo.utils.Utils;

/** Version check, times, next item after a delete and the browser's lists. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Decoder.class, Host.MetadataReader.class})
public class UtilsTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void versionsAndTimes() {
        // checkVersion gives 1 when the second version is newer, -1 when older and 0 when equal.
        // Parts compare as numbers, so 1.10.0 is newer than 1.3.0.
        assertEquals(1, Utils.checkVersion("2.2.0", "2.3.0"));
        assertEquals(-1, Utils.checkVersion("3.0.0", "2.9.9"));
        assertEquals(0, Utils.checkVersion("2.3.1", "2.3.1"));
        assertEquals(1, Utils.checkVersion("1.3.0", "1.10.0"));
        // A version with only two parts, or with a part that is not a number, gives 0, the same as
        // equal.
        assertEquals(0, Utils.checkVersion("2.3", "2.4.0"));
        assertEquals(0, Utils.checkVersion("2.x.0", "2.4.0"));

        // Results here round away from zero: 1001 ms gives 2, -1500 gives -2, and 3000 stays 3.
        assertEquals(2, Utils.toSeconds(1001));
        assertEquals(-2, Utils.toSeconds(-1500));
        assertEquals(3, Utils.toSeconds(3000));

        // toTimeString takes seconds and gives mm:ss, so 65 is 01:05. 3725 seconds, which is 1 h 2
        // min 5 s, gets an hour part: 01:02:05.
        assertEquals("01:05", Utils.toTimeString(65));
        assertEquals("00:00", Utils.toTimeString(0));
        assertEquals("01:02:05", Utils.toTimeString(3725));
    }

    @Test
    public void findNextItemWrapsAndSkipsChecked() {
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < 4; i++) items.add(new Item());
        // From the last index, the search wraps to index 0.
        assertSame(items.get(0), Utils.findNextItem(items, 3));
        items.get(3).setChecked(true);
        items.get(0).setChecked(true);
        // From index 2, items 3 and 0 are checked and skipped, so index 1 is next.
        assertSame(items.get(1), Utils.findNextItem(items, 2));
        items.get(1).setChecked(true);
        // With 0, 1 and 3 checked, the search from 2 finds nothing and gives null, and index 2
        // itself is not picked.
        assertNull(Utils.findNextItem(items, 2));
    }

    // getFileList gives an array whose index 1 holds the Item list. Each name is that item's shown
    // path.
    private static List<String> names(Object[] list) {
        List<String> names = new ArrayList<>();
        for (Object item : (List<?>) list[1]) names.add(((Item) item).getFakeFile().getPath());
        return names;
    }

    private static Item dir(File file, String fake) {
        Item item = new Item();
        item.setFile(file, new File(fake));
        return item;
    }

    @Test
    public void fileListsSortAndFilter() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File music = new File(storage, "Music");
        Host.wav(music, "c.wav", 1);
        Host.wav(music, "B.wav", 1);
        Host.wav(music, "a.wav", 1);
        Host.wav(new File(music, "alpha"), "x.wav", 1);
        new File(music, ".hidden").mkdirs();
        new File(music, "Zed").mkdirs();
        new File(music, "notes.txt").createNewFile();

        // Folders come first, then files, each group sorted with case ignored: alpha before Zed,
        // and a before B before c. .hidden and notes.txt are left out.
        assertEquals(List.of("/STORAGE/Music/alpha", "/STORAGE/Music/Zed",
                        "/STORAGE/Music/a.wav", "/STORAGE/Music/B.wav", "/STORAGE/Music/c.wav"),
                names(Utils.getFileList(dir(music, "/STORAGE/Music"))));

        // A null folder gives the root list. Its first entry is shown as /STORAGE but holds the
        // real external storage folder, and its last entry is /Audio.
        List<String> root = names(Utils.getFileList(null));
        assertEquals("/STORAGE", root.get(0));
        assertEquals(storage, ((Item) ((List<?>) Utils.getFileList(null)[1]).get(0)).getFile());
        assertEquals("/Audio", root.get(root.size() - 1));

        // /Audio, backed by an empty path, lists Music and alpha but not Zed or .hidden, each
        // shown under /Audio.
        assertEquals(List.of("/Audio/Music", "/Audio/alpha"),
                names(Utils.getFileList(dir(new File(""), "/Audio"))));
        // Inside Audio a folder shows its files only.
        assertEquals(List.of("/Audio/Music/a.wav", "/Audio/Music/B.wav", "/Audio/Music/c.wav"),
                names(Utils.getFileList(dir(music, "/Audio/Music"))));
    }
}
