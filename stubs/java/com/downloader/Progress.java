// Stand-in for PRDownloader (com.downloader), which no registry reachable here serves: a small
// working downloader written from the app's calls (see README.md).
package com.downloader;

public class Progress {

    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
