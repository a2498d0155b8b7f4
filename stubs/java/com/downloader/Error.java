// Stand-in for PRDownloader (com.downloader), which no registry reachable here serves: a small
// working downloader written from the app's calls (see README.md).
package com.downloader;

/** Why a download failed. */
public class Error {

    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
