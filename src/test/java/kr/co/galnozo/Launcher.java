/*
 * Runs the real MainActivity inside Robolectric as a one-off program rather than as a check. It
 * copies a media folder into emulated external storage and launches the activity either from the
 * launcher or with a file to view. It answers the storage permission prompt as a user would, lets
 * two seconds of main-looper time pass, then prints the page, title, times and player state, and
 * can save a PNG of the window. Its only inputs are the system properties media, open and
 * screenshot, and it makes no assertions.
 */
package kr.co.galnozo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Starts the app with Robolectric as its host:
 * mvn -B -q -Pstart test -Dmedia=FOLDER [-Dopen=FILE] [-Dscreenshot=FILE.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Host.Decoder.class, Host.MetadataReader.class})
public class Launcher {

    @Test
    public void start() throws Exception {
        Host.start();
        File storage = Environment.getExternalStorageDirectory();
        String media = System.getProperty("media");
        if (media != null) {
            // Only plain files at the top level of the folder are copied, so subfolders are
            // skipped. Files.copy without options throws if a file of the same name already exists
            // in storage.
            for (File file : new File(media).listFiles()) {
                if (file.isFile()) Files.copy(file.toPath(), new File(storage, file.getName()).toPath());
            }
        }

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String open = System.getProperty("open");
        if (open != null) {
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(open).getAbsoluteFile()), "audio/*");
        }
        // setClass points the intent straight at MainActivity, so it works without intent
        // resolution whichever action was chosen.
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs queued main-thread work so that a permission request made during setup is already
        // recorded when it is checked below.
        shadowOf(Looper.getMainLooper()).idle();

        // The user allows storage access when asked.
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // Two seconds of looper time let work posted after the grant, such as preparing or
        // starting playback, run before the state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        String[] tabs = {"player", "play list", "file list", "settings"};
        // The labels follow the ViewPager page order 0 to 3 that NavigationTest's tab checks use;
        // for example, getCurrentItem of 2 prints file list.
        System.out.println("tab: " + tabs[activity.viewPager.getCurrentItem()]);
        System.out.println("title: " + text(activity, R.id.txt_title));
        System.out.println("time: " + text(activity, R.id.txt_curr_time) + " / " + text(activity, R.id.txt_tot_time));
        System.out.println("state: " + (MainActivity.player.isPlaying() ? "playing"
                : MainActivity.player.isPrepared() ? "prepared" : "stopped"));

        String screenshot = System.getProperty("screenshot");
        if (screenshot != null) {
            View decor = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode on the
            // class is what makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + screenshot);
        }
    }

    // Searches under the player page view rather than the whole activity, so the id is found on
    // that page only.
    private static CharSequence text(MainActivity activity, int id) {
        return ((TextView) activity.repeatPlayerView.findViewById(id)).getText();
    }
}
