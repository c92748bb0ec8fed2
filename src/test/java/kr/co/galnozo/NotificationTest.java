/*
 * Checks the foreground notification of RepeatPlayerService by inflating its RemoteViews as the
 * status bar would, then reading or clicking the inflated views. tap empties the record of started
 * services and clicks a button. It then takes the one service intent the click starts and hands it
 * to onStartCommand. Both tests begin with launchWithAB, which makes a.wav the recent item with
 * b.wav beside it in Music.
 */
package kr.co.galnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

/** The service's notification shows the item and its buttons drive the service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Decoder.class, Host.MetadataReader.class})
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RepeatPlayerService service;

    @Before
    public void setUp() throws Exception {
        service = Host.start();
    }

    /** The notification as the status bar draws it. */
    private View shown() {
        // The last notification passed to startForeground is read, so each call sees the current
        // state.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // apply inflates a fresh copy on each call, so views found in one call are not the ones
        // another call clicks.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private String text(int id) {
        return ((TextView) shown().findViewById(id)).getText().toString();
    }

    /** Taps a button of the notification and hands its intent to the service, as the system does. */
    private void tap(int id) {
        while (shadowOf(app).getNextStartedService() != null) ;
        shown().findViewById(id).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("the button sends no intent", intent);
        assertEquals(RepeatPlayerService.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started service without running it, so the intent is
        // delivered by hand.
        service.onStartCommand(intent, 0, 1);
        Host.idle(0);
    }

    private void launchWithAB() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        File a = Host.wav(dir, "a.wav", 3);
        Host.wav(dir, "b.wav", 3);
        Item item = new Item();
        item.setFile(a, new File("/STORAGE/Music/a.wav"));
        DataManager.setRecentPlayItem(item);
        Host.launch(null);
    }

    @Test
    public void showsTheItemAndItsButtonsDriveTheService() throws Exception {
        launchWithAB();
        assertEquals("a", text(R.id.txt_title));
        // The WAV carries no artist, so the artist line shows the text <unknown>.
        assertEquals("<unknown>", text(R.id.txt_artist));

        MainActivity.player.playOrPause();
        Host.idle(0);
        ImageView playIcon = shown().findViewById(R.id.img_play);
        // While playing, the play button shows btn_widget_push01; the check compares resource ids,
        // not images.
        assertEquals(R.drawable.btn_widget_push01, shadowOf(playIcon.getDrawable()).getCreatedFromResId());
        tap(R.id.btn_next);
        assertEquals("b", text(R.id.txt_title));
        assertTrue(service.isPlaying());
        tap(R.id.btn_prev);
        assertEquals("a", text(R.id.txt_title));
        tap(R.id.btn_play);
        assertFalse(service.isPlaying());
        tap(R.id.btn_play);
        assertTrue(service.isPlaying());

        // Close must stop playback, leave the foreground and remove notification 101.
        tap(R.id.btn_close);
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(101));
    }

    /** The notification shown once the last item is prepared at start: its play button plays. */
    @Test
    public void playButtonWorksRightAfterStart() throws Exception {
        launchWithAB();
        // At launch the recent item is prepared but not playing, so the first play press must
        // start it.
        assertTrue(service.isPrepared());
        tap(R.id.btn_play);
        assertTrue(service.isPlaying());
    }
}
