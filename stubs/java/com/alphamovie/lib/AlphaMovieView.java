// Stand-in for AlphaMovieView (com.alphamovie.lib), a video renderer no registry reachable here
// serves: a plain view that plays the video's MediaPlayer and draws nothing (see README.md).
package com.alphamovie.lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

public class AlphaMovieView extends View {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean prepared = false;

    public AlphaMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the video, looping; an unreadable one throws and leaves the view idle. */
    public void setVideoFromUri(Context context, Uri uri) throws IOException {
        mediaPlayer.reset();
        prepared = false;
        mediaPlayer.setDataSource(context, uri);
        mediaPlayer.setLooping(true);
        mediaPlayer.prepare();
        prepared = true;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void start() {
        if (!prepared) {
            return;
        }
        mediaPlayer.start();
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Stops and makes ready again, so that start() plays from the beginning. */
    public void stop() throws IOException {
        if (prepared) {
            mediaPlayer.stop();
            mediaPlayer.prepare();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mediaPlayer.release();
        prepared = false;
    }
}
