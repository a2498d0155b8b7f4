// Stand-in for PRDownloader (com.downloader), which no registry reachable here serves: a small
// working downloader written from the app's calls (see README.md).
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
