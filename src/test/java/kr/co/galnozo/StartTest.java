/*
 * Launches the main screen under Robolectric, with the Host decoder and metadata reader shadows in
 * place, and checks its first state after a recent item was saved. It checks the application
 * class, the first service started, four pager pages with the player tab active, and that the
 * saved item is prepared in the service and shown by title and length.
 */
package kr.co.galnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.player.service.RepeatPlayerService;
import kr.co.galnozo.subView.browser.Item;

/** The launcher activity opens with the service bound, four pages and the last item prepared. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Decoder.class, Host.MetadataReader.class})
public class StartTest {
    private RepeatPlayerService service;

    @Before
    public void setUp() throws Exception {
        // Each test gets the service from Host.start(). The isPrepared and getCurrentItem checks
        // at the end read this instance.
        service = Host.start();
    }

    @Test
    public void opensOnThePlayerWithTheLastItemPrepared() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        Host.wav(dir, "a.wav", 2);
        File b = Host.wav(dir, "b.wav", 3);
        Item last = new Item();
        // The second argument is the path the browser shows, which getFakeFile gives back. The
        // service is later expected to hold the real file b.
        last.setFile(b, new File("/STORAGE/Music/b.wav"));
        // Saved as the recent item before launch, so the launch is expected to prepare b.wav
        // rather than a.wav.
        DataManager.setRecentPlayItem(last);

        MainActivity activity = Host.launch(null);

        assertTrue(RuntimeEnvironment.getApplication() instanceof RepeatPlayerApplication);
        // getNextStartedService takes the oldest queued start intent off the shadow application,
        // so this is the first service started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RepeatPlayerService.class.getName(), started.getComponent().getClassName());
        assertEquals(4, activity.viewPager.getAdapter().getCount());
        // Page 0 is the player page, so its tab is activated and the file-list tab is not.
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertTrue(activity.tabPlayer.isActivated());
        assertFalse(activity.tabFileList.isActivated());

        assertTrue(service.isPrepared());
        assertEquals(b, service.getCurrentItem().getFile());
        assertEquals("b", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        // b.wav was written with 3 as its last argument, and the total time reads as mm:ss, here
        // 00:03.
        assertEquals("00:03", ((TextView) activity.findViewById(R.id.txt_tot_time)).getText().toString());
    }
}
