/*
 * Checks the browser page's menu for checked files: adding them to a play list through the
 * category dialogs, and deleting them along with what that does to the player. launchIn writes the
 * files and saves Music as the recent folder so the page opens there. The helpers check, open,
 * name and delete click views and then run the main looper. Dialogs are found among Robolectric's
 * shown dialogs by a view id they contain.
 */
package kr.co.galnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.galnozo.common.animation.VisibleLayout;
import kr.co.galnozo.data.dto.AudioDTO;
import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.subView.browser.Item;

/** Add to a play list, delete files from the browser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Decoder.class, Host.MetadataReader.class})
public class FileMenuTest {
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");
    private MainActivity activity;
    private View page;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private void launchIn(String... files) throws Exception {
        // Each file is a 2-second WAV.
        for (String name : files) Host.wav(music, name, 2);
        Item dir = new Item();
        dir.setFile(music, new File("/STORAGE/Music"));
        DataManager.regRecentDirectory(dir);
        activity = Host.launch(null);
        activity.tabFileList.performClick();
        Host.idle(1000);
        page = activity.fileListView;
    }

    @Test
    public void checkedFilesGoIntoANewOrAnExistingCategory() throws Exception {
        launchIn("a.wav", "b.wav", "c.wav");
        VisibleLayout menus = page.findViewById(R.id.layout_menus);
        // The menu bar stays hidden until a file is checked.
        assertFalse(menus.isVisible());
        check("a.wav");
        check("c.wav");
        assertTrue(menus.isVisible());

        // With no user category yet, the add button first asks for a new category's name; after
        // Mine is entered, the select dialog is showing.
        page.findViewById(R.id.btn_addToPlayList).performClick();
        Host.idle(0);
        name("Mine");
        Dialog select = shown(R.id.list_category);
        // The select dialog's own new-category button asks for another name. The dialog then lists
        // Alpha before Mine, while the play list page still shows only Recently played.
        select.findViewById(R.id.btn_newCategory).performClick();
        Host.idle(0);
        name("Alpha");
        assertEquals(List.of("Alpha", "Mine"), rows(select));
        assertEquals(List.of("Recently played"), rows(activity.playListView));

        // Choosing Mine stores the checked files on a worker thread. The loop waits up to 50 times
        // 100 ms for the progress bar to hide, running the looper each time so the result reaches
        // the UI.
        row(select, "Mine").performClick();
        View progress = page.findViewById(R.id.progressBar1);
        for (int i = 0; i < 50 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100); // the files are stored on a worker thread
            Host.idle(0);
        }
        assertFalse(select.isShowing());
        assertEquals("Added to the play list.", message());
        assertEquals(List.of("Recently played", "Alpha", "Mine"), rows(activity.playListView));
        // The categories other than recently played come in name order, Alpha then Mine, so index
        // 1 is Mine.
        int mine = DataManager.getCategoryListExceptRecent().get(1).getId();
        assertEquals(List.of("a.wav", "c.wav"), names(DataManager.getAudioList(mine)));

        // Now that categories exist, the button goes straight to the select dialog without asking
        // for a name.
        page.findViewById(R.id.btn_addToPlayList).performClick();
        Host.idle(0);
        assertNotNull(shown(R.id.list_category));
        assertNull(shown(R.id.edit_categoryName));
    }

    @Test
    public void deletingCheckedFilesMovesThePlayerOnOrStopsIt() throws Exception {
        launchIn("a.wav", "b.wav", "c.wav", "d.wav");
        // b.wav is playing when it and c.wav are deleted, so the player must move on to the next
        // file left, d.wav, and keep playing.
        open("b.wav");
        check("b.wav");
        check("c.wav");
        delete();
        assertFalse(new File(music, "b.wav").exists() || new File(music, "c.wav").exists());
        assertEquals(List.of("a.wav", "d.wav"), rows(page));
        assertEquals(new File(music, "d.wav"), MainActivity.player.getCurrentItem().getFile());
        assertTrue(MainActivity.player.isPlaying());
        assertEquals("d", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        // Deleting clears the checks, which hides the menu again.
        assertFalse(((VisibleLayout) page.findViewById(R.id.layout_menus)).isVisible());

        check("a.wav");
        check("d.wav");
        // Deleting the last two files empties the folder: the no-file notice shows, and the player
        // stops and is no longer prepared.
        delete();
        assertEquals(List.of(), rows(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.txt_noFile).getVisibility());
        assertFalse(MainActivity.player.isPlaying());
        assertFalse(MainActivity.player.isPrepared());
    }

    // Taps delete, then confirms with the positive button of the latest dialog.
    private void delete() {
        page.findViewById(R.id.btn_deleteFile).performClick();
        Host.idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
    }

    private void open(String name) {
        row(page, name).performClick();
        Host.idle(400);
    }

    // Types the name into the showing name dialog and presses its positive button.
    private static void name(String name) {
        Dialog input = shown(R.id.edit_categoryName);
        ((EditText) input.findViewById(R.id.edit_categoryName)).setText(name);
        ((AlertDialog) input).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
    }

    // Returns the first dialog that is still showing and contains the view id, or null, so a
    // dismissed dialog is not matched.
    private static Dialog shown(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        return null;
    }

    // The confirmation text is the view of the latest alert dialog.
    private static String message() {
        return ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
    }

    private static List<String> names(List<AudioDTO> audios) {
        List<String> names = new ArrayList<>();
        for (AudioDTO audio : audios) names.add(audio.getName());
        return names;
    }

    // Category rows sit in a dialog's list_category, and file rows in a page's list.
    private static RecyclerView list(Object parent) {
        return parent instanceof Dialog ? ((Dialog) parent).findViewById(R.id.list_category)
                : ((View) parent).findViewById(R.id.list);
    }

    private static List<String> rows(Object parent) {
        RecyclerView list = list(parent);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(label(list.getChildAt(i)));
        return names;
    }

    private void check(String name) {
        row(page, name).findViewById(R.id.item_check).performClick();
        Host.idle(0);
    }

    // Searches only the bound children, so the row must be on screen; otherwise the test fails
    // with the name.
    private static View row(Object parent, String name) {
        RecyclerView list = list(parent);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(label(list.getChildAt(i)))) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    // File rows label with item_text and category rows with textView1, so the second is tried when
    // the first is missing.
    private static String label(View row) {
        TextView text = row.findViewById(R.id.item_text);
        if (text == null) text = row.findViewById(R.id.textView1);
        return text.getText().toString();
    }
}
