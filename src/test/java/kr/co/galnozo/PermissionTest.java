/*
 * Checks how the main activity handles the answer to the storage permission request it makes at
 * launch. answer feeds a result to onRequestPermissionsResult with the recorded request code, and
 * listed counts rows on the file-list page. A denial that Android may still ask about again shows
 * nothing. A denial without that possibility shows a dialog with message_073. A grant relists the
 * recent folder, so a file written after launch appears.
 */
package kr.co.galnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.subView.browser.Item;

/** The storage permission is asked at start and its answer handled. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Decoder.class, Host.MetadataReader.class})
public class PermissionTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private MainActivity activity;
    private PermissionsRequest request;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private void answer(int result) {
        // The recorded request code is passed back, as the system does when it answers.
        activity.onRequestPermissionsResult(request.requestCode, new String[]{STORAGE}, new int[]{result});
        Host.idle(0);
    }

    private int listed() {
        Host.idle(0);
        return ((RecyclerView) activity.fileListView.findViewById(R.id.list)).getAdapter().getItemCount();
    }

    @Test
    public void askedAtStartAndAnswerHandled() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        Host.wav(dir, "a.wav", 1);
        Item folder = new Item();
        folder.setFile(dir, new File("/STORAGE/Music"));
        // The file-list page lists the recent directory, so its row count follows the files in
        // Music.
        DataManager.regRecentDirectory(folder);
        activity = Host.launch(null);
        request = shadowOf(activity).getLastRequestedPermission();
        // Launching alone must issue the request, and request keeps it for the answers below.
        assertEquals(STORAGE, request.requestedPermissions[0]);

        // Only the count of shown dialogs can prove that nothing new appeared.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // denied but Android may ask again: nothing is shown
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // denied for good: the app says why it needs it
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        answer(PackageManager.PERMISSION_DENIED);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The message is read as the first child of the dialog's custom view, so the dialog is
        // expected to put its text in a custom layout.
        TextView message = (TextView) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals(activity.getString(R.string.message_073), message.getText().toString());
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertFalse(d.isShowing());

        // granted: the file page is listed again and shows a file written since
        assertEquals(1, listed());
        Host.wav(dir, "b.wav", 1);
        // The permission is also granted in the shadow, so any check the activity makes agrees
        // with the answer passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(2, listed());
    }
}
