/*
 * Exercises the player page of a launched MainActivity by clicking its views and checking the page
 * against the service and, through reflection, its MediaPlayer. launch writes three files of 5, 3
 * and 3 seconds and stores the named one as last played. It also keeps the page view that click,
 * text and icon search. The A-B section test mixes real sleeps with Host.idle because the repeat
 * timer works on its own threads in real time. The deletion and broken-file tests read the latest
 * alert dialog's message and confirm it.
 */
package kr.co.galnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.player.service.RepeatPlayerService;
import kr.co.galnozo.subView.browser.Item;

/** The player page's controls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Decoder.class, Host.MetadataReader.class})
public class PlayerTest {
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Music");
    private RepeatPlayerService service;
    private View page;

    @Before
    public void setUp() throws Exception {
        service = Host.start();
    }

    /** Stops the repeat timer's threads, which outlive a failed test. */
    @After
    public void tearDown() {
        service.stop();
    }

    /** Launches with a.wav (5 s), b.wav and c.wav (3 s) in Music, a being the last played. */
    private MainActivity launch(String current) throws Exception {
        Host.wav(dir, "a.wav", 5);
        Host.wav(dir, "b.wav", 3);
        Host.wav(dir, "c.wav", 3);
        Item item = new Item();
        item.setFile(new File(dir, current), new File("/STORAGE/Music/" + current));
        DataManager.setRecentPlayItem(item);
        MainActivity activity = Host.launch(null);
        // Kept in a field so every view lookup below searches the player page only.
        page = activity.repeatPlayerView;
        return activity;
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        // Every click is followed by Host.idle(0), so the assertions after it see the click's
        // effects.
        Host.idle(0);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Compares by the resource id the drawable was created from, so tests assert on R.drawable
        // ids.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The service's MediaPlayer, whose state is what the user hears. */
    private MediaPlayer mediaPlayer() {
        // Read by reflection from the service's mMediaPlayer field, to check the player itself
        // rather than the service's view of it.
        return ReflectionHelpers.getField(service, "mMediaPlayer");
    }

    private void touch(View thumb, int action, float x) {
        // Down time and event time are the same instant; y stays at 10, and the drag tests vary
        // only x.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0);
        thumb.dispatchTouchEvent(event);
        // Events from obtain come from a pool, so each one is recycled after dispatch.
        event.recycle();
    }

    private static int leftMargin(View view) {
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin;
    }

    /** Lays the view out again at the given width, as a window resize does. */
    private static void resize(View view, int width) {
        // Both specs are EXACTLY, so the view takes the new width and keeps its current height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        // The left edge stays put and only the right edge moves.
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + width, view.getBottom());
    }

    private String confirmLatestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is read as the TextView holding the message, before the positive
        // button closes it.
        String message = ((TextView) shadowOf(dialog).getView()).getText().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        return message;
    }

    @Test
    public void playPauseStopSecondsSeekAndFiles() throws Exception {
        // Sets 1 s back and 2 s forward, which the seek buttons check below: 1000 + 2000 = 3000,
        // then 3000 - 1000 = 2000.
        DataManager.regMovingSeconds(1, 2);
        launch("a.wav");

        click(R.id.btn_play);
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.btn_push, icon(R.id.img_play));
        Host.idle(1000);
        // After one second of play the position is in its second whole second.
        assertEquals(1, service.getCurrentPosition() / 1000);
        click(R.id.btn_play);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.btn_play, icon(R.id.img_play));

        // Drag the thumb to 1 of 5 seconds.
        View bar = page.findViewById(R.id.progressBar);
        int[] origin = new int[2];
        bar.getLocationOnScreen(origin);
        // A fifth of the bar's width on a 5 s file is 1 s.
        float x = origin[0] + bar.getWidth() / 5f;
        View thumb = page.findViewById(R.id.seekbar_thumb);
        // Pressing at the bar's right end first shows 00:05, so the move that follows visibly
        // changes the label.
        touch(thumb, MotionEvent.ACTION_DOWN, origin[0] + bar.getWidth());
        assertEquals("00:05", text(R.id.txt_curr_time));
        touch(thumb, MotionEvent.ACTION_MOVE, x);
        assertEquals("00:01", text(R.id.txt_curr_time));
        // The label already follows the move, but the service position is only checked after the
        // release.
        touch(thumb, MotionEvent.ACTION_UP, x);
        Host.idle(0);
        assertEquals(1000, service.getCurrentPosition());

        click(R.id.btn_seconds_after);
        assertEquals(3000, service.getCurrentPosition());
        assertEquals("00:03", text(R.id.txt_curr_time));
        click(R.id.btn_seconds_before);
        assertEquals(2000, service.getCurrentPosition());
        assertEquals("00:02", text(R.id.txt_curr_time));

        click(R.id.btn_stop);
        assertFalse(service.isPlaying());
        assertTrue(service.isPrepared());
        // Stop keeps the file prepared but rewinds to 0.
        assertEquals(0, service.getCurrentPosition());

        // Previous from the first file, a, wraps to the last, c.
        click(R.id.btn_prev_file);
        assertEquals("c", text(R.id.txt_title));
        click(R.id.btn_next_file);
        assertEquals("a", text(R.id.txt_title));
        click(R.id.btn_next_file);
        assertEquals("b", text(R.id.txt_title));
        // b is the 3 s file, so the total time follows the file change.
        assertEquals("00:03", text(R.id.txt_tot_time));
    }

    @Test
    public void abSectionRepeatsAfterTheInterval() throws Exception {
        launch("a.wav");
        // With an interval of 1, the check below expects at least 900 ms between setting B and
        // arriving back at A.
        MainActivity.player.setRepeatInterval(1);
        View begin = page.findViewById(R.id.seekbar_begin_section);
        View end = page.findViewById(R.id.seekbar_end_section);
        assertEquals(View.INVISIBLE, begin.getVisibility());

        click(R.id.btn_play);
        Host.idle(1000);
        // A is set near 1000 ms and B about a second later, near 2000.
        click(R.id.btn_set_begin_section);
        assertEquals(View.VISIBLE, begin.getVisibility());
        Host.idle(1000);
        // Real time at which B is set, the start of the wait measured below.
        long set = System.currentTimeMillis();
        click(R.id.btn_set_end_section);
        assertEquals(View.VISIBLE, end.getVisibility());

        // At B the player pauses for the interval, then goes back to A (300 ms before where A was set).
        Thread.sleep(300);
        // Both a real sleep and Host.idle are used because the repeat timer runs on its own
        // threads and measures real time.
        Host.idle(300);
        // Under 2100 means the player stopped near B instead of playing on.
        assertTrue(service.getCurrentPosition() < 2100);
        // Polls until the position is back at or below 1000, giving up after five seconds so a
        // broken repeat fails instead of hanging.
        while (service.getCurrentPosition() > 1000 && System.currentTimeMillis() - set < 5000) {
            Thread.sleep(10);
            Host.idle(0);
        }
        assertTrue(System.currentTimeMillis() - set >= 900);
        // The restart lands exactly on A.
        assertEquals(service.getBeginSection(), service.getCurrentPosition());
        // ... and plays on from A until B.
        Thread.sleep(300);
        Host.idle(500);
        // 500 ms of play after the restart puts the position 500 ms past A.
        assertEquals(service.getBeginSection() + 500, service.getCurrentPosition());

        // A speed change while paused leaves the player paused, past B and the interval too.
        click(R.id.btn_play);
        // The click before this paused playback, so the speed changes while paused.
        click(R.id.btn_speedUp);
        // 2500 ms covers the rest of A-B plus the 1 s interval, so a resume from either would show
        // here.
        Thread.sleep(2500);
        assertFalse(mediaPlayer().isPlaying());

        // A resized bar places the thumb for its new width, and B's marker comes back to its place.
        View bar = page.findViewById(R.id.repeat_seek_bar);
        View thumb = page.findViewById(R.id.seekbar_thumb);
        // The thumb and B marker are recorded as left margins at full width, to compare after
        // shrinking and restoring.
        int width = bar.getWidth(), thumbAt = leftMargin(thumb), endAt = leftMargin(end);
        resize(bar, width / 2);
        // At half width the same position lies further left.
        assertTrue(leftMargin(thumb) < thumbAt);
        resize(bar, width);
        // Back at full width both margins return to exactly their former values.
        assertEquals(thumbAt, leftMargin(thumb));
        assertEquals(endAt, leftMargin(end));

        // Clearing B hides only its marker; A is cleared next and then reads -1.
        click(R.id.btn_clear_end_section);
        assertEquals(View.INVISIBLE, end.getVisibility());
        click(R.id.btn_clear_begin_section);
        assertEquals(View.INVISIBLE, begin.getVisibility());
        assertEquals(-1, service.getBeginSection());
    }

    @Test
    public void speedAndPlayMode() throws Exception {
        launch("b.wav");
        click(R.id.btn_play);
        click(R.id.btn_speedUp);
        assertEquals("x1.1", text(R.id.txt_speed));
        click(R.id.btn_slowDown);
        click(R.id.btn_slowDown);
        assertEquals("x0.9", text(R.id.txt_speed));
        // 1.0 + 0.1 - 0.1 - 0.1 = 0.9, stored as the recent speed.
        assertEquals(0.9f, DataManager.getRecentPlaybackSpeed(), 0.001f);
        // A long click on the speed label resets the label, the stored value and the MediaPlayer's
        // playback params to 1.0.
        page.findViewById(R.id.txt_speed).performLongClick();
        assertEquals("x1.0", text(R.id.txt_speed));
        assertEquals(1.0f, DataManager.getRecentPlaybackSpeed(), 0.001f);
        assertEquals(1.0f, mediaPlayer().getPlaybackParams().getSpeed(), 0.001f);
        // Pauses again before the mode loop.
        click(R.id.btn_play);

        // Mode 0 shows btn_repeat04; icons lists modes 1, 2 and 3, then 0 again.
        assertEquals(R.drawable.btn_repeat04, icon(R.id.img_play_mode));
        int[] icons = {R.drawable.btn_repeat03, R.drawable.btn_repeat02, R.drawable.btn_repeat01, R.drawable.btn_repeat04};
        for (int mode = 1; mode <= 4; mode++) {
            click(R.id.btn_play_mode);
            assertEquals(icons[mode - 1], icon(R.id.img_play_mode));
            // mode % 4 turns the fourth click into mode 0, as stored.
            assertEquals(mode % 4, DataManager.getRecentPlayMode());
            if (mode == 1) {
                // Mode 1: at the end the same file stops at its start.
                click(R.id.btn_play);
                // 3100 ms is just past b's 3 s length.
                Host.idle(3100);
                assertEquals("b", text(R.id.txt_title));
                assertFalse(service.isPlaying());
                assertEquals(R.drawable.btn_play, icon(R.id.img_play));
            }
        }
    }

    @Test
    public void deletingThePlayingFileGoesOnWithTheNext() throws Exception {
        launch("b.wav");
        click(R.id.btn_play);
        // Deletion asks first, and the positive button confirms.
        click(R.id.btn_delete_file);
        confirmLatestDialog();

        assertFalse(new File(dir, "b.wav").exists());
        // c, the file after the deleted b, is loaded and prepared.
        assertEquals(new File(dir, "c.wav"), service.getCurrentItem().getFile());
        assertEquals("c", text(R.id.txt_title));
        assertTrue(service.isPrepared());
    }

    @Test
    public void missingAndUnreadableFilesShowTheirMessage() throws Exception {
        MainActivity activity = launch("a.wav");
        // b.wav is deleted behind the app's back and c.wav holds garbage: next skips b, fails on c.
        Files.delete(new File(dir, "b.wav").toPath());
        Files.write(new File(dir, "c.wav").toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        click(R.id.btn_next_file);
        assertEquals(new File(dir, "c.wav"), service.getCurrentItem().getFile());
        // The title shows dashes when the file cannot be read.
        assertEquals("----------", text(R.id.txt_title));
        assertEquals(activity.getString(R.string.msg_not_supported_audio), confirmLatestDialog());
        // After the message is confirmed, the pager is at index 2.
        assertEquals(2, activity.viewPager.getCurrentItem());

        // Returns to the player tab before the two remaining files are removed.
        activity.tabPlayer.performClick();
        Host.idle(0);
        Files.delete(new File(dir, "a.wav").toPath());
        Files.delete(new File(dir, "c.wav").toPath());
        click(R.id.btn_play);
        // With no file left, play does not start and asks for a file instead.
        assertFalse(service.isPlaying());
        assertEquals(activity.getString(R.string.msg_choose_audio_file), confirmLatestDialog());
        assertEquals(2, activity.viewPager.getCurrentItem());
    }
}
