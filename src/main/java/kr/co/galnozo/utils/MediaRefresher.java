package kr.co.galnozo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.galnozo.common.DefaultEventListener;

/**
 * Asks the media scanner to index one file, or the files directly inside a directory, and can
 * notify a listener once every scan has reported back.
 */
public class MediaRefresher {
    /**
     * Directories are entered with depth 1, and recursion needs depth < MAX_SEARCH_DEPTH. At 1,
     * subdirectories are never scanned, only top-level files. Raising it to 2 would add one more
     * level.
     */
    private static int MAX_SEARCH_DEPTH = 1;

    private Context context;

    // 미디어 스캔 대상 파일 리스트
    private List<File> listFiles;

    // 스캔이 완료된 파일 수
    private int scannedCount;


    public MediaRefresher(Context context, File dataInput) {
        this.context = context;
        this.listFiles = new ArrayList<>();
        this.scannedCount = 0;

        // A path that is not a directory is queued as is, even if it does not exist. A missing
        // path is still scanned, so the scanner drops it from the index and reports back.
        if ( dataInput.isDirectory() ) addFilesInDir(dataInput, 1);
        else this.listFiles.add(dataInput);
    }

    public MediaRefresher(Activity activity, File dataInput) {
        this((Context)activity, dataInput);
    }

    public void addFilesInDir(File dir, int depth){
        File[] listFiles = dir.listFiles();
        // listFiles returns null for a non-directory or on an I/O error; such a directory
        // contributes nothing.
        if (listFiles == null) return;

        for (int i=0;i<listFiles.length;i++){
            // dir에서 파일만 listFiles리스트에 넣어줌.
            if (listFiles[i].isFile()) this.listFiles.add(listFiles[i]);
            else if (depth<MAX_SEARCH_DEPTH)
                addFilesInDir(listFiles[i], depth+1);
        }
    }


    public void refresh() {
        refresh(null);
    }

    public void refresh(DefaultEventListener<Void> eventListener) {
        // API 19 and up scan file by file. Older versions broadcast a mount of the whole external
        // storage instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            scannedCount = 0;
            for (int i=0; i<listFiles.size(); i++) {
                if (!listFiles.get(i).isDirectory() ) MediaScannerConnection.scanFile(context, new String [] {listFiles.get(i).getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        // Counts completed scans. The listener fires when the count equals the
                        // list size, only for an Activity context, and on its UI thread. With an
                        // empty list no scan runs and the listener is never called. Scans report
                        // back on several threads, so the count is kept under a lock.
                        synchronized (MediaRefresher.this) {
                            scannedCount++;
                            if (scannedCount==listFiles.size() && context instanceof Activity && eventListener!=null) {
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        eventListener.onEvent(null);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        } else {
            // This path never calls the event listener.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }

    }

}
