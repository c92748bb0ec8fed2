/*
 * Static helpers for an audio player: unit and time conversion, MediaStore lookups, a file-browser
 * model, deletion of checked items, version comparison and file copying. The browser path starts
 * at getFileList, which shows the entries from getRootDirs at the root. It shows the folders of
 * indexed audio under the audio root, and audio files and subfolders in any other folder.
 * getRecentAudioFileList narrows that listing to files only. deleteFile asks for confirmation,
 * uses findNextItem to choose what plays after the current item is removed, and reports back
 * through OnFileDeletedListener. The class keeps no mutable state of its own; it reads the static
 * RepeatPlayerApplication.application and MainActivity.player.
 */
package kr.co.galnozo.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.galnozo.MainActivity;
import kr.co.galnozo.R;
import kr.co.galnozo.RepeatPlayerApplication;
import kr.co.galnozo.base.BaseActivity;
import kr.co.galnozo.common.Constants;
import kr.co.galnozo.common.dialog.OnDialogBtnClickListener;
import kr.co.galnozo.subView.browser.Item;

public class Utils {

    /**
     * Absolute location of the app's database file; the two DB copy helpers use it as source or
     * destination.
     */
    public static final String DB_FILE_PATH = "/data/data/kr.co.galnozo/databases/RepeatPlayer.db";

    public static int getPixelFromDp(Context context, float dipValue) {
        Resources r = context.getResources();
        // applyDimension multiplies by the display density, and the int cast truncates: 10dp at
        // density 1.5 gives 15, but 3dp gives 4.5 and returns 4.
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
        return (int) px;
    }

    public static void shareToGMail(Activity act, String sendAddr) {
        try { //try google mail
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{sendAddr});
            email.setType("text/plain"); // 전달할 데이터가 text일때 타입 변경
            // Queries every activity that can handle the plain-text send intent so a mail client
            // can be preferred over the chooser.
            final PackageManager pm = act.getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(email, 0);

            ResolveInfo best = null;
            for (final ResolveInfo info : matches) {
                // The loop does not stop at the first hit, so the last matching activity in the
                // returned order wins.
                if (info.activityInfo.packageName.endsWith(".gm")
                        || info.activityInfo.name.toLowerCase().contains("gmail"))
                    best = info;
            }

            // When nothing matches, the intent has no explicit class and the system picks a
            // handler or shows a chooser.
            if (best != null)
                email.setClassName(best.activityInfo.packageName, best.activityInfo.name);

            act.startActivity(email);
        } catch (Exception e) { //if anything went wrong, just instantiate the dialog without google mail
            // Any failure above, such as an activity that can't be started, relaunches a fresh
            // intent with no explicit class.
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/plain"); // 전달할 데이터가 text일때 타입 변경
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{sendAddr});
            act.startActivity(email);
        }
    }

    public static int toSeconds(double duration) {
        // Divides by 1000 and rounds away from zero: 1500 gives 2, 1001 gives 2, and -1500 gives
        // floor(-1.5) = -2.
        return (int) (duration < 0 ? Math.floor(duration / 1000) : Math.ceil(duration / 1000));
    }

    public static String toTimeString(int seconds) {
        // The hour field appears only when it is above 0: 3725 gives "01:02:05" and 65 gives
        // "01:05".
        int hour = seconds / 3600;
        // Subtracting the whole hours first keeps minutes in 0..59, so 3600 yields "01:00:00"
        // rather than "60:00".
        int minute = (seconds - 3600 * hour) / 60;
        int second = seconds % 60;

        String timeString = "";

        if (hour > 0) {
            timeString = ((hour < 10 ? "0" : "") + hour) + ":";
        }
        timeString += ((minute < 10 ? "0" : "") + minute) + ":";
        timeString += (second < 10 ? "0" : "") + second;

        return timeString;
    }

    public static boolean isEmpty(String text) {
        return (text == null || text.equals(""));
    }

    public static Map<String, String> getAudioInfo(Context context, Uri uri) {
        String title = "";
        String path = "";
        String artist = "";
        Map<String, String> result = new HashMap<String, String>();
        ContentResolver cr = context.getContentResolver();
        // A null projection reads all columns, so DATA, TITLE and ARTIST can be looked up by name
        // afterward.
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // If the cursor has no row, or a column read throws, that field and any read after it
            // keep their empty-string defaults. getString may also return null for a present row.
            try {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            } catch (Exception e) {
            }
            cursor.close();
        } else {
            // With no cursor the Uri itself is treated as a file path, and the title falls back to
            // the last path segment.
            result = new HashMap<String, String>();
            path = uri.getPath();
            title = new File(path).getName();
        }
        // The map from this overload always carries the three keys "path", "title" and "artist".
        result.put("path", path);
        result.put("title", title);
        result.put("artist", artist);
        return result;
    }

    public static Map<String, String> getAudioInfo(Context context, String fullPath) {
        Uri mediaUri = null;
        ContentResolver cr = context.getContentResolver();
        String selection = MediaStore.Audio.Media.DATA + " = ?";
        // Looks up the MediaStore row whose DATA column equals the exact path, fetching only its
        // _ID.
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID}, selection, new String[]{fullPath}, null);
        if (cursor == null) {
            // These early and fallback branches put only "title" and "artist", so a caller's
            // get("path") returns null here.
            Map<String, String> result = new HashMap<String, String>();
            result.put("title", "");
            result.put("artist", "");
            return result;
        }
        // Only the first matching row is used; its id becomes a content Uri such as
        // EXTERNAL_CONTENT_URI plus "/42".
        if (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            mediaUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        }
        cursor.close();
        Map<String, String> result;
        if (mediaUri != null) {
            // Delegates to the Uri overload, which reads path, title and artist from that row.
            result = getAudioInfo(context, mediaUri);
        } else {
            result = new HashMap<String, String>();
            result.put("title", new File(fullPath).getName());
            result.put("artist", "");
        }
        return result;
    }

    public static int getCurrentVersion(Context context) {
        int version = 0;
        try {
            // Returns the installed versionCode, or 0 if the package lookup throws
            // NameNotFoundException.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public static List<Item> getRecentAudioFileList(Item item) {
        List<Item> result = new ArrayList<Item>();
        // For an ordinary folder the listing holds audio files and subfolders; the loop below
        // drops everything that is not a plain file.
        Object[] objArr = Utils.getFileList(item);
        if (objArr[1] == null) return null;
        List<Item> fileItemList = (List<Item>) objArr[1];
        for (Item fileItem : fileItemList) {
            if (fileItem.getFile().isFile()) result.add(fileItem);
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    private static List<Map<String, String>> getRootDirs() {
        // Each map pairs a REAL_PATH on disk with a FAKE_PATH shown in the browser; getFileList
        // turns each pair into an Item.
        List<Map<String, String>> rootDirList = new ArrayList<Map<String, String>>();
        Map<String, String> tempMap = null;

        //스토리지 추가
        tempMap = new HashMap<String, String>();
        tempMap.put("REAL_PATH", Environment.getExternalStorageDirectory().getAbsolutePath());
        tempMap.put("FAKE_PATH", "/STORAGE");
        rootDirList.add(tempMap);

        File storageMountDir = new File("/storage");
        if (storageMountDir.listFiles() == null) {
            //  /storage 목록을 읽을 수 없는 단말의 경우 - 기본 SD카드 경로 확인
            File sdCardFile = new File("/storage/0000-0000");
            if (sdCardFile.exists()) {
                tempMap = new HashMap<String, String>();
                tempMap.put("REAL_PATH", "/storage/0000-0000");
                tempMap.put("FAKE_PATH", "/SD_CARD");
                rootDirList.add(tempMap);
            }
        } else {
            //  /storage 아래 이름에 '-'가 있는 디렉터리를 SD카드로 추가
            for (File file : storageMountDir.listFiles()) {
                String fileName = file.getName();
                if (fileName.contains("-")) {
                    tempMap = new HashMap<String, String>();
                    tempMap.put("REAL_PATH", file.getAbsolutePath());
                    // The suffix is the list size at the time of adding. The storage entry is
                    // already present, so the first card becomes "/SD_CARD_1" and the next
                    // "/SD_CARD_2".
                    tempMap.put("FAKE_PATH", "/SD_CARD_" + rootDirList.size());
                    rootDirList.add(tempMap);
                }
            }
        }

        //오디오 추가
        tempMap = new HashMap<String, String>();
        // The audio root has no real directory; getFileList recognises it by its FAKE_PATH and
        // builds its contents from MediaStore.
        tempMap.put("REAL_PATH", "");
        tempMap.put("FAKE_PATH", Constants.AUDIO_FAKE_PATH);
        rootDirList.add(tempMap);

        return rootDirList;
    }

    /**
     * Returns a two-element array: index 0 is the Item for the folder being shown, and index 1 is
     * a List of child Items. A null dir, a dir with no real or fake file, or a fake path of "/"
     * all mean the root.
     */
    public static Object[] getFileList(final Item dir) {
        Object[] objArr = null;
        if (dir == null || dir.getFile() == null || dir.getFakeFile() == null || dir.getFakeFile().getAbsolutePath().equals("/")) {
            //ROOT 파일 리스트 반환
            objArr = new Object[2];
            Item fileItem = new Item();
            // The root Item has no real file, only "/" as its displayed path, so navigating up
            // from a top entry lands back here.
            fileItem.setFile(null, new File("/"));
            objArr[0] = fileItem;
            List<Item> dirItemList = new ArrayList<Item>();

            List<Map<String, String>> dirList = getRootDirs();
            for (Map<String, String> map : dirList) {
                Item dirItem = new Item();
                dirItem.setFile(new File(map.get("REAL_PATH")), new File(map.get("FAKE_PATH")));
                dirItemList.add(dirItem);
            }
            objArr[1] = dirItemList;

        } else if (dir.getFakeFile().getAbsolutePath().equals(Constants.AUDIO_FAKE_PATH)) { // /Audio
            objArr = new Object[2];
            Item defItem = new Item();
            defItem.setFile(dir.getFile(), new File(Constants.AUDIO_FAKE_PATH));
            objArr[0] = defItem;
            List<Item> dirItemList = new ArrayList<Item>();

            ContentResolver cr = RepeatPlayerApplication.application.getContentResolver();
            // Rows are ordered by DATA, so audio files in the same folder come out together and
            // the folder list follows path order.
            Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DATA);
            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                try {
                    File audioFile = new File(data);
                    Item item = new Item();
                    File parentDir = audioFile.getParentFile();
                    // Each child is the parent folder of an audio file, displayed as the audio
                    // root plus that folder's name.
                    item.setFile(parentDir, new File(Constants.AUDIO_FAKE_PATH + "/" + parentDir.getName()));
                    // Files that are indexed but no longer on disk are skipped. contains relies on
                    // Item's equals to add each folder only once.
                    if (audioFile.exists() && !dirItemList.contains(item)) {
                        dirItemList.add(item);
                    }
                } catch (Exception ex) {
                    continue;
                }
            }
            cursor.close();
            // The internal volume is scanned the same way, after the external one, into the same
            // list.
            cursor = cr.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DATA);
            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                File audioFile = new File(data);
                Item item = new Item();
                File parentDir = audioFile.getParentFile();
                item.setFile(parentDir, new File(Constants.AUDIO_FAKE_PATH + "/" + parentDir.getName()));
                if (audioFile.exists() && !dirItemList.contains(item)) {
                    dirItemList.add(item);
                }
            }
            cursor.close();
            objArr[1] = dirItemList;
        } else {
            objArr = new Object[2];
            objArr[0] = dir;
            List<Item> fileList = new ArrayList<Item>();
            // The list is placed in the result before any checks, so an unreadable folder still
            // returns an empty list rather than null.
            objArr[1] = fileList;

            if (dir.getFile().listFiles() == null) {
                //empty list
                return objArr;
            }

            List<File> files = Arrays.asList(dir.getFile().listFiles());
            int tempSize = files.size();
            for (int i = 0; i < tempSize; i++) {
                File f = files.get(i);
                // The child's displayed path is the parent's displayed path plus the real name,
                // keeping real and shown trees parallel.
                File fakeFile = new File(dir.getFakeFile().getAbsolutePath() + "/" + files.get(i).getName());
                String mimeType = null;
                if (f.isFile()) {
                    try {
                        Item item = new Item();
                        // The type is guessed from the file name alone. Only types starting with
                        // "audio", or "application/ogg", are listed; a null guess drops the file.
                        mimeType = URLConnection.guessContentTypeFromName(f.getAbsolutePath());
                        if (mimeType != null && (mimeType.startsWith("audio") || mimeType.equals("application/ogg"))) {
                            item.setFile(f, fakeFile);
                            fileList.add(item);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // Under the audio root only files are listed, never subfolders. Elsewhere,
                    // names starting with "." are hidden.
                    if (!dir.getFakeFile().getAbsolutePath().startsWith(Constants.AUDIO_FAKE_PATH)) {
                        if (!files.get(i).getName().startsWith(".")) {
                            Item item = new Item();
                            item.setFile(f, fakeFile);
                            fileList.add(item);
                        }
                    }
                }
            }
            // Folders sort before files, and names compare case-insensitively: folder "A", "a.mp3"
            // and "b.mp3" come out in that order whatever their order on disk.
            Collections.sort(fileList, new Comparator<Item>() {
                public int compare(Item c1, Item c2) {
                    File f1 = c1.getFile();
                    File f2 = c2.getFile();
                    if (f1.isDirectory() && f2.isFile()) {
                        return -1;
                    }
                    if (f1.isFile() && f2.isDirectory()) {
                        return 1;
                    } else {
                        return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                    }
                }
            });

        }
        return objArr;
    }

    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(final View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older releases have only
        // the older spelling.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Returns the first unchecked item after delItemIndex, wrapping past the end to 0, or null if
     * the search comes back to delItemIndex. Example: size 4, delItemIndex 3, checked [true,
     * false, true, true] starts at 0 and returns item 1.
     */
    public static Item findNextItem(final List<? extends Item> listItem, final int delItemIndex) {
        Item nextItem = null;
        int nextIndex = 0;
        // When the deleted item is last, the search starts at 0; a single-item list therefore
        // starts at delItemIndex and returns null at once.
        if ((delItemIndex + 1) < listItem.size()) {
            nextIndex = delItemIndex + 1;
        }
        while (true) {
            if (nextIndex == delItemIndex) {
                nextItem = null;
                break;
            } else {
                if (!listItem.get(nextIndex).isChecked()) {
                    nextItem = listItem.get(nextIndex);
                    break;
                } else {
                    nextIndex++;
                }
                // Wrapping after the increment keeps nextIndex a valid index for the next get.
                if (nextIndex == listItem.size()) {
                    nextIndex = 0;
                }
            }
        }
        return nextItem;
    }

    /**
     * Callbacks from deleteFile. onFileDeleted runs once per file removed from disk, and
     * onFileDeleteCompleted runs once after the loop.
     */
    public interface OnFileDeletedListener {
        public void onFileDeleted(Item item);

        public void onFileDeleteCompleted(boolean bDeletedPlayItem, Item nextItem);
    }

    /**
     * Does nothing for a null or empty list. Otherwise every checked item's file is deleted only
     * after the user confirms the dialog.
     */
    public static void deleteFile(final BaseActivity activity, final List<? extends Item> listItem, final OnFileDeletedListener listener) {
        if (listItem == null || listItem.size() == 0) return;
        activity.dialogs.showConfirmDialog(R.string.msg_delete_selected_file, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                Item nextItem = null;
                boolean bDeletedPlayItem = false;
                // Walking from the end means indices below i stay valid even if the listener
                // removes the deleted item from this list.
                for (int i = listItem.size() - 1; i >= 0; i--) {
                    Item item = listItem.get(i);
                    if (item.isChecked()) {
                        // If the playing item is among those deleted, the item to play next is
                        // chosen while the checked flags still mark everything being removed.
                        if (item.equals(MainActivity.player.getCurrentItem())) {
                            nextItem = findNextItem(listItem, i);
                            bDeletedPlayItem = true;
                        }
                        // A file that can't be deleted stays listed, and stays playing.
                        if (!item.getFile().delete()) {
                            if (item.equals(MainActivity.player.getCurrentItem())) bDeletedPlayItem = false;
                            continue;
                        }
                        listener.onFileDeleted(item);
                        // Broadcasting a scan for the removed path lets the media index drop its
                        // entry, so the audio folder listing stops showing it.
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(item.getFile())));
                    }
                }
                // bDeletedPlayItem is true only if the playing item's file was actually removed;
                // nextItem may be null when every item was checked.
                listener.onFileDeleteCompleted(bDeletedPlayItem, nextItem);
            }
        });
    }

    /**
     * Returns 1 when recentVersion is newer, -1 when currentVersion is newer, and 0 when they are
     * equal. It also returns 0 when either string has fewer than three dotted numbers or a
     * non-numeric part, because the exception is swallowed.
     */
    public static int checkVersion(String currentVersion, String recentVersion) {
        try {
            String[] crArray = currentVersion.split("\\.");
            int cr0 = Integer.parseInt(crArray[0]);
            int cr1 = Integer.parseInt(crArray[1]);
            int cr2 = Integer.parseInt(crArray[2]);

            String[] reArray = recentVersion.split("\\.");
            int re0 = Integer.parseInt(reArray[0]);
            int re1 = Integer.parseInt(reArray[1]);
            int re2 = Integer.parseInt(reArray[2]);

            // Compares major, then minor, then patch numerically, so "1.2.10" against "1.3.0"
            // returns 1 at the minor step. Parts past the third are ignored.
            if (cr0 > re0) return -1;
            if (cr0 < re0) return 1;
            if (cr1 > re1) return -1;
            if (cr1 < re1) return 1;
            if (cr2 > re2) return -1;
            if (cr2 < re2) return 1;
        } catch (Exception e) {
        }
        return 0;
    }

    public static void copy(File src, File dst) throws IOException {
        File pFolder = dst.getParentFile();
        // Missing parent folders of the destination are created first so the output stream can be
        // opened.
        if (pFolder != null && !pFolder.exists()) pFolder.mkdirs();

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // FileOutputStream truncates an existing destination, so the copy replaces it rather
            // than appending.
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read reports end of stream.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            // Errors while closing are swallowed. A failure to open or copy still reaches the
            // caller as IOException, after this cleanup.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public static void copyDataBaseFromSd(Context context) {
        try {
            // Overwrites the app's database file with the copy at "/sdcard/RepeatPlayer.db"; a
            // toast reports failure or success.
            copy(new File("/sdcard/RepeatPlayer.db"), new File(Utils.DB_FILE_PATH));
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "DB복사 실패!!!", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(context, "SD로부터 DB복사 성공!!!", Toast.LENGTH_SHORT).show();
    }

    public static void copyDataBaseToSd(Context context) {
        try {
            // The reverse direction: the app's database file overwrites "/sdcard/RepeatPlayer.db".
            copy(new File(Utils.DB_FILE_PATH), new File("/sdcard/RepeatPlayer.db"));
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "DB복사 실패!!!", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(context, "SD로 DB복사 성공!!!", Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("deprecation")
    public static HashSet<String> getExternalMounts() {
        final HashSet<String> out = new HashSet<String>();

        String output = "";
        try {
            // Runs the system "mount" command with stderr merged into stdout, waits for it to
            // exit, then reads all of its output.
            final Process process = new ProcessBuilder().command("mount")
                    .redirectErrorStream(true).start();
            process.waitFor();
            final InputStream is = process.getInputStream();
            final byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                output = output + new String(buffer, 0, len);
            }
            is.close();
        } catch (final Exception e) {
            // Any failure leaves output empty, so the method returns an empty set.
            e.printStackTrace();
        }

        String[] lines = output.split("\n");
        for (String line : lines) {
            // Keeps lines without "asec" that mention vold, one of the listed filesystem types and
            // "rw", in that order on the line.
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                if (line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                    // Every space-separated token starting with "/" and not containing "vold" is
                    // kept. From "/dev/block/vold/179:65 /mnt/ext vfat rw" only "/mnt/ext" is
                    // added.
                    String[] nodes = line.split(" ");
                    for (String node : nodes) {
                        if (node.startsWith("/")) {
                            if (!node.toLowerCase(Locale.US).contains("vold")) {
                                out.add(node);
                            }
                        }
                    }
                }
            }
        }
        return out;
    }
}
