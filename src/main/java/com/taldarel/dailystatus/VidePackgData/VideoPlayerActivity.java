/*
 * Shows the file named by the "videoPath" extra: its file name becomes the toolbar title, and the
 * VideoView starts playing the file at once.
 */
package com.taldarel.dailystatus.VidePackgData;

import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.R;

import java.io.File;

/**
 * Plays one of the user's own videos ("videoPath").
 */
public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        String videoPath = getIntent().getStringExtra("videoPath");
        // The extra must be present, because a null path makes the File constructor throw before
        // anything is shown.
        Methods.toolbar(this, new File(videoPath).getName());

        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoPath(videoPath);
        videoView.start();
    }
}
