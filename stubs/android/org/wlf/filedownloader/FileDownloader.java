// Stand-in for org.wlf.filedownloader (not served): a small real downloader. start(url) fetches the
// file on a background thread into the folder given to init, named after the URL's last segment, then
// calls every registered listener on the main thread with the URL it fetched.
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FileDownloader {
    private static File downloadDir;
    private static final List<OnSimpleFileDownloadStatusListener> listeners = new CopyOnWriteArrayList<>();

    private FileDownloader() {
    }

    public static void init(File dir) {
        downloadDir = dir;
    }

    public static void registerDownloadStatusListener(OnSimpleFileDownloadStatusListener listener) {
        listeners.add(listener);
    }

    public static void unregisterDownloadStatusListener(OnSimpleFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    public static void start(final String url) {
        final File dir = downloadDir;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    dir.mkdirs();
                    File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
                    File part = new File(dir, file.getName() + ".part");
                    try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    if (!part.renameTo(file)) {
                        throw new IOException("cannot move " + part + " to " + file);
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            DownloadFileInfo info = new DownloadFileInfo(url);
                            for (OnSimpleFileDownloadStatusListener listener : listeners) {
                                listener.onFileDownloadStatusCompleted(info);
                            }
                        }
                    });
                } catch (IOException e) {
                    Log.e("FileDownloader", "download failed: " + url, e);
                }
            }
        }).start();
    }
}
