/*
 * Drives the settings page of a launched MainActivity. settings opens the tab, open clicks a row
 * and returns the dialog it shows, and fill and tap enter values and press a dialog button. Values
 * stored through DataManager before launch are checked in the dialog fields, and entered values
 * are checked back in DataManager after each way of closing. The sleep timer test also plays a 5 s
 * file so the timer has playback to pause, and the theme and about tests check the intents the
 * activity starts.
 */
package kr.co.galnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.subView.browser.Item;

/** Button settings, sleep timer, theme, about and links. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Decoder.class, Host.MetadataReader.class})
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private static MainActivity settings() {
        MainActivity a = Host.launch(null);
        a.tabSettings.performClick();
        Host.idle(0);
        return a;
    }

    private static AlertDialog open(MainActivity a, int row) {
        a.settingsView.findViewById(row).performClick();
        Host.idle(0);
        // The latest dialog is cast, so a row that shows something other than an AlertDialog fails
        // here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static TextView field(AlertDialog d, int id) {
        return d.findViewById(id);
    }

    private static void fill(AlertDialog d, int[] ids, String... values) {
        // ids and values are paired by index, so values needs at least as many entries as ids.
        for (int i = 0; i < ids.length; i++) field(d, ids[i]).setText(values[i]);
    }

    private static void tap(AlertDialog d, int button) {
        d.getButton(button).performClick();
        Host.idle(0);
    }

    // The order is seconds back, seconds forward, then repeat interval; fill's values follow it.
    private static final int[] BUTTON_FIELDS = {R.id.edit_prevSec, R.id.edit_nextSec, R.id.edit_repeatInterval};

    @Test
    public void buttonSettingsShowStoreAndKeep() {
        DataManager.regMovingSeconds(3, 7);
        DataManager.regRepeatInterval(2);
        MainActivity a = settings();

        AlertDialog d = open(a, R.id.layout_buttonSettings);
        // The fields open with the stored 3, 7 and 2.
        assertEquals("3", field(d, R.id.edit_prevSec).getText().toString());
        assertEquals("7", field(d, R.id.edit_nextSec).getText().toString());
        assertEquals("2", field(d, R.id.edit_repeatInterval).getText().toString());
        fill(d, BUTTON_FIELDS, "10", "15", "4");
        // The negative button closes without storing, as the checks after the back key show.
        tap(d, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(d.isShowing());

        d = open(a, R.id.layout_buttonSettings);
        fill(d, BUTTON_FIELDS, "10", "15", "4");
        // Back is sent as a down and then an up, like a real key press.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idle(0);
        assertFalse(d.isShowing());
        assertEquals(3, DataManager.getPrevMovingSeconds());
        assertEquals(7, DataManager.getNextMovingSeconds());
        // Neither cancel nor back changed the stored values.
        assertEquals(2, DataManager.getRepeatInterval());

        d = open(a, R.id.layout_buttonSettings);
        assertEquals("3", field(d, R.id.edit_prevSec).getText().toString());
        fill(d, BUTTON_FIELDS, "10", "15", "4");
        tap(d, AlertDialog.BUTTON_POSITIVE);
        assertFalse(d.isShowing());
        // The positive button stores the entered fields.
        assertEquals(10, DataManager.getPrevMovingSeconds());
        assertEquals(15, DataManager.getNextMovingSeconds());
        // the interval is stored by the player when it takes it
        assertEquals(4, DataManager.getRepeatInterval());

        // an empty field keeps all three
        d = open(a, R.id.layout_buttonSettings);
        // 20 and 5 are entered, yet 15 and 4 remain after the positive button.
        fill(d, BUTTON_FIELDS, "", "20", "5");
        tap(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(15, DataManager.getNextMovingSeconds());
        assertEquals(4, DataManager.getRepeatInterval());
    }

    @Test
    public void sleepTimerArmsShowsStopsAndPauses() throws Exception {
        File wav = Host.wav(new File(Environment.getExternalStorageDirectory(), "Music"), "a.wav", 5);
        Item item = new Item();
        item.setFile(wav, new File("/STORAGE/Music/a.wav"));
        DataManager.setRecentPlayItem(item);
        // One hour thirty is stored, which the dialog shows first.
        DataManager.modifySleepTime(1, 30);
        MainActivity a = settings();
        TextView left = a.settingsView.findViewById(R.id.txt_remainTime);
        // No timer is armed yet, so the remaining-time label is empty.
        assertEquals("", left.getText().toString());

        AlertDialog d = open(a, R.id.layout_timer);
        assertEquals("1", field(d, R.id.edit_sleepHour).getText().toString());
        assertEquals("30", field(d, R.id.edit_sleepMin).getText().toString());
        // an empty hour field counts as 0
        fill(d, new int[]{R.id.edit_sleepHour, R.id.edit_sleepMin}, "", "2");
        tap(d, AlertDialog.BUTTON_POSITIVE);
        // An empty hour and 2 minutes store 0 and 2.
        assertEquals(0, DataManager.getSleepHours());
        assertEquals(2, DataManager.getSleepMinutes());
        long armed = MainActivity.player.getRemainingTime();
        // Read right after arming, 2 minutes is at most 120000 ms and above 60000.
        assertTrue(armed > 60000 && armed <= 120000);
        // shown again when the page is selected (a moment later, so not exactly 2:00 left)
        Thread.sleep(5);
        // Switching tabs away and back makes the page show the remaining time again.
        a.tabPlayer.performClick();
        a.tabSettings.performClick();
        Host.idle(0);
        // Slightly under 2:00 left still shows as 2 min, not rounded down to 1.
        assertEquals("Sleep in 2 min", left.getText().toString());

        d = open(a, R.id.layout_timer);
        assertEquals("0", field(d, R.id.edit_sleepHour).getText().toString());
        assertEquals("2", field(d, R.id.edit_sleepMin).getText().toString());
        // The neutral button cancels: the label clears and the remaining time reads -1.
        tap(d, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("", left.getText().toString());
        assertEquals(-1, MainActivity.player.getRemainingTime());

        MainActivity.player.playOrPause();
        Host.idle(0);
        assertTrue(MainActivity.player.isPlaying());
        // Arms a timer 300 ms ahead with an empty callback, so any pause comes from the timer
        // itself.
        MainActivity.player.startTimer(System.currentTimeMillis() + 300, v -> { });
        // Waits up to 60 × 50 ms = 3 s for playing to stop.
        for (int i = 0; i < 60 && MainActivity.player.isPlaying(); i++) Thread.sleep(50);
        Host.idle(0);
        assertFalse(MainActivity.player.isPlaying());
        assertEquals(-1, MainActivity.player.getRemainingTime());
    }

    @Test
    public void themeButtonsStoreAndRestart() {
        MainActivity a = settings();
        View dark = a.settingsView.findViewById(R.id.btn_dark);
        // The dark button is disabled at launch and the light one is enabled, so light is the
        // theme on offer.
        assertFalse(dark.isEnabled());
        assertTrue(a.settingsView.findViewById(R.id.btn_light).isEnabled());

        a.settingsView.findViewById(R.id.btn_light).performClick();
        assertEquals(R.style.AppTheme_Light, DataManager.getTheme());
        // Choosing a theme stores it, finishes the activity and starts MainActivity again.
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Launching from that intent shows the stored theme took effect, because the window
        // background resolves to bg_light.
        MainActivity b = Host.launch(next);
        TypedValue bg = new TypedValue();
        b.getTheme().resolveAttribute(android.R.attr.colorBackground, bg, true);
        assertEquals(b.getColor(R.color.bg_light), bg.data);
        // The enabled buttons swap, so only the other theme can be picked.
        assertFalse(b.settingsView.findViewById(R.id.btn_light).isEnabled());
        assertTrue(b.settingsView.findViewById(R.id.btn_dark).isEnabled());

        b.settingsView.findViewById(R.id.btn_dark).performClick();
        assertEquals(R.style.AppTheme_Dark, DataManager.getTheme());
        // Switching back stores dark and finishes again.
        assertTrue(b.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndOpensLinks() {
        MainActivity a = settings();
        assertEquals("v2.3.0", ((TextView) a.settingsView.findViewById(R.id.txt_versionName)).getText().toString());

        String[] mails = {"developer@example.com", "designer@example.com"};
        int[] rows = {R.id.email1, R.id.email2};
        for (int i = 0; i < rows.length; i++) {
            a.settingsView.findViewById(rows[i]).performClick();
            Intent send = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // Each email row starts a send intent whose first recipient is that row's address.
            assertEquals(mails[i], send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        }

        // This row starts a view intent with a store URI.
        a.settingsView.findViewById(R.id.layout_brainTraining).performClick();
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.mathmaze", market.getDataString());
    }
}
