/*
 * Loops a template video straight from its URL and, when Create is tapped, makes sure a local copy
 * exists before handing it on to the image picker. createVideo reuses a file already in the
 * .Template folder or downloads one, and disables the button while it shows percent progress on
 * it. On success, or when the file is reused, openImageSelect stores the absolute path in the
 * shared AppController.videoPath and then starts ImageSelectActivity, so that field is always set
 * before that screen opens.
 */
package com.taldarel.dailystatus.Activity;

import android.app.Activity;
import android.content.Intent;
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
import com.taldarel.dailystatus.CommonData.AppController;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.ImageSelectePackgeData.ImageSelectActivity;
import com.taldarel.dailystatus.R;

import java.io.File;

/**
 * Plays a status maker or spectrum template ("name", "videoUrl", "webmUrl"). Create downloads it
 * once into the .Template folder, makes it AppController.videoPath and opens the photo picker.
 */
public class AllVideoPreviewActivity extends AppCompatActivity {

    private Activity activity;
    private Button btnCreate;
    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_video_preview);
        activity = this;

        // The same URL both streams the preview and is the download source in createVideo.
        videoUrl = getIntent().getStringExtra("videoUrl");
        Methods.toolbar(activity, getIntent().getStringExtra("name"));

        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoPath(videoUrl);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set in onPrepared because the MediaPlayer only exists once the
                // VideoView has prepared the stream.
                mp.setLooping(true);
            }
        });
        videoView.start();

        btnCreate = findViewById(R.id.btnCreate);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createVideo();
            }
        });
    }

    private void createVideo() {
        final String dir = Methods.getDirectory(".Template");
        // The cache name comes from the URL with "%20" turned into spaces, so the same template
        // URL always maps to the same file and a second Create skips the download.
        final String fileName = Methods.getVideoNameFromUrl(videoUrl).replaceAll("%20", " ") + ".mp4";
        final File file = new File(dir, fileName);
        if (file.exists()) {
            openImageSelect(file);
            return;
        }
        // Disabled so a second tap cannot start a parallel download into the same file while this
        // one runs.
        btnCreate.setEnabled(false);
        PRDownloader.download(videoUrl, dir, fileName)
                .build().setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {
                // Integer percent, multiplied before dividing so small fractions are not truncated
                // to 0: 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25, shown
                // as "25%".
                btnCreate.setText(progress.currentBytes * 100 / progress.totalBytes + "%");
            }
        }).start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                btnCreate.setEnabled(true);
                btnCreate.setText(R.string.create);
                openImageSelect(file);
            }

            @Override
            public void onError(com.downloader.Error error) {
                // On failure the button is restored and the picker is not opened, so
                // AppController.videoPath keeps whatever it held before.
                btnCreate.setEnabled(true);
                btnCreate.setText(R.string.create);
                Toast.makeText(activity, "Download failed, please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openImageSelect(File file) {
        // Passed through the static AppController field rather than an intent extra, and written
        // before startActivity so the next screen finds it set.
        AppController.videoPath = file.getAbsolutePath();
        startActivity(new Intent(activity, ImageSelectActivity.class));
    }
}
