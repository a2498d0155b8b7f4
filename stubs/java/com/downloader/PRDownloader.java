// Stand-in for PRDownloader (com.downloader), which no registry reachable here serves: a small
// working downloader written from the app's calls (see README.md).
package com.downloader;

/**
 * Fetches a URL into dirPath/fileName on a worker thread; progress and the result reach the
 * listeners on the main thread.
 */
public class PRDownloader {

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** Cancels every download still running; their listeners are not called any more. */
    public static void cancelAll() {
        DownloadRequest.cancelAll();
    }
}
