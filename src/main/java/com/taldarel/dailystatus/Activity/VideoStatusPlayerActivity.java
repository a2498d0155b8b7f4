/*
 * Loops the video given by "videoUrl", which may be a remote URL or the path of a file already
 * saved. The Save button is hidden when that path exists as a local file. Otherwise Save downloads
 * the URL into the VideoStatus folder under the name with "%20" turned into spaces plus ".mp4",
 * disabling the button and showing percent progress on it. It refuses the download when a file of
 * that name is already there.
 */
package com.taldarel.dailystatus.Activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.R;

import java.io.File;

/**
 * Plays a video status ("name", "videoUrl"); an online one can be saved into the VideoStatus
 * folder, where My Video Status finds it. A saved one is a local file and just plays.
 */
public class VideoStatusPlayerActivity extends AppCompatActivity {

    private Activity activity;
    private VideoView videoView;
    private Button btnSave;
    private String name;
    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_status_player);
        activity = this;

        // Decoded once here so both the toolbar title and the saved file name use spaces.
        name = getIntent().getStringExtra("name").replaceAll("%20", " ");
        videoUrl = getIntent().getStringExtra("videoUrl");
        Methods.toolbar(activity, name);

        videoView = findViewById(R.id.videoView);
        btnSave = findViewById(R.id.btnSave);

        videoView.setVideoPath(videoUrl);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        videoView.start();

        // A remote URL is not an existing file path, so the button stays visible only for online
        // videos.
        if (new File(videoUrl).exists()) {
            btnSave.setVisibility(View.GONE);
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVideo();
            }
        });
    }

    private void saveVideo() {
        String fileName = name + ".mp4";
        // The duplicate check is by name only, so two videos with the same name map to one file
        // and the second is refused.
        if (new File(Methods.getDirectory("VideoStatus"), fileName).exists()) {
            Toast.makeText(activity, "Already saved in My Video Status.", Toast.LENGTH_SHORT).show();
            return;
        }
        btnSave.setEnabled(false);
        PRDownloader.download(videoUrl, Methods.getDirectory("VideoStatus"), fileName)
                .build().setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {
                // The same integer percent as the template download: 3,000,000 of 12,000,000 bytes
                // gives 25, shown as "25%".
                btnSave.setText(progress.currentBytes * 100 / progress.totalBytes + "%");
            }
        }).start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                // On success the button stays disabled with the saved label, so the same video
                // cannot be saved twice from this screen.
                btnSave.setText(R.string.saved);
                Toast.makeText(activity, "Saved in My Video Status.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(com.downloader.Error error) {
                // On error the button is re-enabled with its original label so the user can retry.
                btnSave.setEnabled(true);
                btnSave.setText(R.string.save);
                Toast.makeText(activity, "Download failed, please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
