/*
 * Stand-in for the device's media index: a ContentProvider for MediaStore's authority, which a
 * phone has and Robolectric does not. The start and the tests register it. It answers the
 * MediaStore.Audio.Media queries the app makes with the audio files found under the external
 * storage folder, computed from those files at each query.
 */
package device.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaIndexProvider extends ContentProvider {
    private static final String[] COLUMNS = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST};

    /** A file keeps the id it was first given, as in the device's index. */
    private final Map<String, Long> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection == null ? COLUMNS : projection);
        List<String> segments = uri.getPathSegments();
        // The internal volume holds no audio of the user's.
        if (segments.isEmpty() || !"external".equals(segments.get(0))) {
            return cursor;
        }
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        Collections.sort(files);
        for (File file : files) {
            String path = file.getAbsolutePath();
            long id = ids.computeIfAbsent(path, p -> (long) ids.size() + 1);
            if (segments.size() > 3 && id != Long.parseLong(segments.get(3))) continue;
            if (selectionArgs != null && selectionArgs.length > 0 && !path.equals(selectionArgs[0])) continue;

            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(MediaStore.Audio.Media._ID, id);
            row.add(MediaStore.Audio.Media.DATA, path);
            String name = file.getName();
            row.add(MediaStore.Audio.Media.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            row.add(MediaStore.Audio.Media.ARTIST, MediaStore.UNKNOWN_STRING);
        }
        return cursor;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                String mimeType = URLConnection.guessContentTypeFromName(child.getName());
                if (mimeType != null && (mimeType.startsWith("audio") || mimeType.equals("application/ogg"))) {
                    out.add(child);
                }
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
