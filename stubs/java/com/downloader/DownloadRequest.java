// Stand-in for PRDownloader (com.downloader), which no registry reachable here serves: a small
// working downloader written from the app's calls (see README.md).
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * One download. The file is written as fileName.temp and renamed when whole, so a file under its
 * own name is always complete.
 */
public class DownloadRequest {

    private static final Set<DownloadRequest> running = Collections.synchronizedSet(new HashSet<DownloadRequest>());
    private static int lastId = 0;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnProgressListener onProgressListener;
    private volatile boolean cancelled = false;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    static void cancelAll() {
        synchronized (running) {
            for (DownloadRequest request : running) {
                request.cancelled = true;
            }
            running.clear();
        }
    }

    public DownloadRequest setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        return this;
    }

    /** Starts the download and returns its id. */
    public int start(final OnDownloadListener onDownloadListener) {
        running.add(this);
        new Thread() {
            @Override
            public void run() {
                download(onDownloadListener);
            }
        }.start();
        synchronized (DownloadRequest.class) {
            // Ids here count up from 1 with each start call, unlike PRDownloader, which derives a
            // download's id from its URL, folder and file name, so the same file always gets the
            // same id.
            return ++lastId;
        }
    }

    private void download(final OnDownloadListener onDownloadListener) {
        File temp = new File(dirPath, fileName + ".temp");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            long totalBytes = connection.getContentLengthLong();
            new File(dirPath).mkdirs();
            long currentBytes = 0;
            long lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (cancelled) {
                        return;
                    }
                    out.write(buffer, 0, count);
                    currentBytes += count;
                    // Progress is reported when the whole percentage changes.
                    if (totalBytes > 0 && currentBytes * 100 / totalBytes != lastPercent) {
                        lastPercent = currentBytes * 100 / totalBytes;
                        final Progress progress = new Progress(currentBytes, totalBytes);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (onProgressListener != null) {
                                    onProgressListener.onProgress(progress);
                                }
                            }
                        });
                    }
                }
            }
            if (cancelled || !temp.renameTo(new File(dirPath, fileName))) {
                throw new IOException("download of " + url + " not completed");
            }
            post(new Runnable() {
                @Override
                public void run() {
                    onDownloadListener.onDownloadComplete();
                }
            });
        } catch (final IOException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The Error here carries only the message; PRDownloader's Error also tells a
                    // server error apart from a connection error.
                    onDownloadListener.onError(new Error(e.getMessage()));
                }
            });
        } finally {
            temp.delete();
            running.remove(this);
        }
    }

    /** Runs on the main thread unless the download was cancelled by then. */
    private void post(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    runnable.run();
                }
            }
        });
    }
}
