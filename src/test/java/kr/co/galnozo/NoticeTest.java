/*
 * Checks when the release-notes dialog appears, based on the notice status DataManager stores as
 * lastLogVersion and isChecked. shown asserts that the single v2.3.0 entry is on screen, and ok
 * presses OK and checks what was stored. The sequence covers a fresh install with no status and no
 * dialog. Then an upgrade from 2.2.0, where plain OK keeps 2.2.0 so the dialog returns. Finally OK
 * with do-not-show ticked, which records 2.3.0 and stops NoticeDialog.check from showing anything.
 */
package kr.co.galnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import kr.co.galnozo.common.dialog.NoticeDialog;
import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.subView.browser.Item;

/** Release notes newer than the last acknowledged version. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Decoder.class, Host.MetadataReader.class})
public class NoticeTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private static AlertDialog shown() {
        Host.idle(0);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ViewGroup notices = d.findViewById(R.id.layout_notice);
        // Only notes newer than the stored version are listed, so from 2.2.0 exactly one block,
        // v2.3.0, appears.
        assertEquals(1, notices.getChildCount());
        assertEquals("v2.3.0", ((TextView) notices.findViewById(R.id.txt_version)).getText().toString());
        assertEquals("1) Playback speed control\n2) Bug fixes",
                ((TextView) notices.findViewById(R.id.txt_notice)).getText().toString().trim());
        return d;
    }

    private static void ok(AlertDialog d, String version, boolean checked) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertFalse(d.isShowing());
        JsonNode status = DataManager.getNoticeStatus();
        assertEquals(version, status.get("lastLogVersion").asText());
        assertEquals(checked, status.get("isChecked").asBoolean());
    }

    @Test
    public void showsNoticesNewerThanTheLastAcknowledged() throws Exception {
        // a fresh install has no stored status and sees none
        Item item = new Item();
        item.setFile(Host.wav(Environment.getExternalStorageDirectory(), "a.wav", 1), new File("/STORAGE/a.wav"));
        DataManager.setRecentPlayItem(item);
        Host.launch(null);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(DataManager.getNoticeStatus());

        // coming from 2.2.0: OK alone keeps 2.2.0, so the notice comes back
        DataManager.regNoticeStatus("2.2.0", false);
        MainActivity a = Host.launch(null);
        ok(shown(), "2.2.0", false);

        // check is called directly to raise the dialog again within the same activity.
        NoticeDialog.check(a);
        AlertDialog d = shown();
        d.findViewById(R.id.chk_doNotShow).performClick();
        ok(d, "2.3.0", true);

        // The number of shown dialogs is compared because the latest dialog would still be the old
        // one even if nothing new appeared.
        int count = ShadowDialog.getShownDialogs().size();
        NoticeDialog.check(a);
        Host.idle(0);
        assertEquals(count, ShadowDialog.getShownDialogs().size());
    }
}
