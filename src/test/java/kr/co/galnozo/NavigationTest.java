/*
 * Checks the main activity's four-page ViewPager and what Back does on it. assertPage ties the
 * current page to the activated state of its tab and icon. swipe fakes a drag by a fraction of the
 * pager width, and tapRow clicks a RecyclerView row once layout has run. One test covers swipes,
 * tab clicks, playing from the play-list page and the Back sequence with a product owned. The
 * other shows that without it, Back toggles an exit ad dialog whose buttons close it, open the
 * support screen or finish.
 */
package kr.co.galnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.subView.browser.Item;
import kr.co.galnozo.subView.browser.playList.PlayItem;
import kr.co.galnozo.subView.settings.SupportActivity;

/** Tabs, swipes, the playing marker and Back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Decoder.class, Host.MetadataReader.class})
public class NavigationTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private static void assertPage(MainActivity a, int page) {
        View[] tabs = {a.tabPlayer, a.tabPlayList, a.tabFileList, a.tabSettings};
        View[] icons = {a.imgPlayer, a.imgPlayList, a.imgFileList, a.imgSettings};
        assertEquals(page, a.viewPager.getCurrentItem());
        for (int i = 0; i < tabs.length; i++) {
            // Exactly one tab and one icon may be activated: the pair at the current page.
            assertEquals(i == page, tabs[i].isActivated());
            assertEquals(i == page, icons[i].isActivated());
        }
    }

    private static void swipe(MainActivity a, float pages) {
        a.viewPager.beginFakeDrag();
        // A negative fraction drags left, toward the next page. At 0.7 the drag passes the
        // half-page point, so the pager settles on the neighbouring page, as assertPage confirms.
        a.viewPager.fakeDragBy(a.viewPager.getWidth() * pages);
        a.viewPager.endFakeDrag();
        // 500 ms lets the settle animation finish before the page is asserted.
        Host.idle(500);
    }

    private static void tapRow(RecyclerView list, int position) {
        // idle(0) first lets the list lay out so the view holder exists; the 400 ms afterwards
        // runs the work the click posts.
        Host.idle(0);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.idle(400);
    }

    @Test
    public void tabsSwipesMarkerAndBack() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        File a1 = Host.wav(dir, "a1.wav", 3);
        Item item = new Item();
        item.setFile(a1, new File("/STORAGE/Music/a1.wav"));
        DataManager.setRecentPlayItem(item);
        // With this product owned, Back on a stopped player page shows a toast rather than the ad
        // dialog the unpaid test sees.
        Store.own("support_01");
        MainActivity a = Host.launch(null);
        View fileMarker = a.findViewById(R.id.view_fileListPlaying);
        View listMarker = a.findViewById(R.id.view_playListPlaying);
        // Starting with a file as the recent item puts the playing marker on the file-list tab,
        // not the play-list tab.
        assertEquals(View.VISIBLE, fileMarker.getVisibility());
        assertEquals(View.GONE, listMarker.getVisibility());

        // swipe left, then right, by most of a page
        swipe(a, -0.7f);
        assertPage(a, 1);
        swipe(a, 0.7f);
        assertPage(a, 0);

        a.tabSettings.performClick();
        assertPage(a, 3);
        a.tabFileList.performClick();
        assertPage(a, 2);
        a.tabPlayList.performClick();
        assertPage(a, 1);

        // play a1 from "recently played": the marker moves to the play-list tab
        RecyclerView list = a.playListView.findViewById(R.id.list);
        // The first tap opens Recently played, the first row of the category list; the second tap
        // plays that list's first row, a1.
        tapRow(list, 0);
        tapRow(list, 0);
        assertTrue(MainActivity.player.getCurrentItem() instanceof PlayItem);
        assertTrue(MainActivity.player.isPlaying());
        assertEquals(View.GONE, fileMarker.getVisibility());
        assertEquals(View.VISIBLE, listMarker.getVisibility());

        // Back on another page goes to the player
        Host.back(a);
        // Back from page 1 only returns to the player page, and the activity stays open.
        assertPage(a, 0);
        assertFalse(a.isFinishing());
        MainActivity.player.stop();
        Host.idle(0);

        // stopped, on the player page: the first Back warns, a second within 3 s closes
        Host.back(a);
        assertEquals(a.getString(R.string.msg_push_one_more_time), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        Host.back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void unpaidBackTogglesTheAdDialog() {
        MainActivity a = Host.launch(null);
        // Without the owned product, the first Back on the player page shows the ad dialog and no
        // toast.
        Host.back(a);
        AlertDialog ad = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Back while the dialog is up dismisses it rather than finishing the activity.
        Host.back(a);
        assertFalse(ad.isShowing());
        Host.back(a);
        assertTrue(ad.isShowing());
        // The negative button only closes the dialog, and the activity keeps running.
        ad.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(0);
        assertFalse(ad.isShowing());
        assertFalse(a.isFinishing());

        Host.back(a);
        // removeFinishAd opens SupportActivity for a result and leaves the activity running behind
        // the dialog.
        ad.findViewById(R.id.removeFinishAd).performClick();
        Intent support = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());
        assertFalse(a.isFinishing());

        // Of the dialog's actions, only the positive button finishes the activity.
        ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertTrue(a.isFinishing());
    }
}
