package com.taldarel.dailystatus.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taldarel.dailystatus.CommonData.AppController;
import com.taldarel.dailystatus.CommonData.ImageCreator.ImageCreatorService;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.R;
import com.taldarel.dailystatus.VidePackgData.VideoPlayerActivity;

import org.jcodec.api.android.AndroidSequenceEncoder;

import java.io.File;
import java.util.ArrayList;

/**
 * Waits for ImageCreatorService to finish, encodes the frames of AppController.videoImages into a
 * new .mp4 in the Videos folder at the preview's pace, then plays it.
 */
public class VideoCreatorActivity extends AppCompatActivity {

    private Activity activity;
    private TextView tvProgress;
    private ProgressBar progressBar;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_creator);
        activity = this;
        Methods.toolbar(activity, getResources().getString(R.string.createVideo));

        tvProgress = findViewById(R.id.tvProgress);
        progressBar = findViewById(R.id.progressBar);
        handler.post(waitForFrames);
    }

    private final Runnable waitForFrames = new Runnable() {
        @Override
        public void run() {
            if (ImageCreatorService.isImageComplate) {
                encodeVideo();
            } else {
                tvProgress.setText("Preparing frames: " + AppController.videoImages.size());
                handler.postDelayed(this, 500);
            }
        }
    };

    private void encodeVideo() {
        final ArrayList<String> frames = new ArrayList<>(AppController.videoImages);
        final File video = new File(Methods.getDirectory("Videos"), "Video_" + System.currentTimeMillis() + ".mp4");
        // 30 frames for each image's seconds on screen, as the preview plays them.
        final int fps = Math.round(ImageCreatorService.FRAMES_PER_GAP / AppController.getContext().getSecond());
        progressBar.setMax(frames.size());
        new Thread() {
            @Override
            public void run() {
                try {
                    AndroidSequenceEncoder encoder = AndroidSequenceEncoder.createSequenceEncoder(video, fps);
                    for (int i = 0; i < frames.size(); i++) {
                        Bitmap bitmap = BitmapFactory.decodeFile(frames.get(i));
                        encoder.encodeImage(bitmap);
                        bitmap.recycle();
                        final int done = i + 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(done);
                                tvProgress.setText("Creating video: " + done + " / " + frames.size());
                            }
                        });
                    }
                    encoder.finish();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(activity, VideoPlayerActivity.class);
                            intent.putExtra("videoPath", video.getAbsolutePath());
                            startActivity(intent);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    video.delete();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Video could not be created.", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(waitForFrames);
        super.onDestroy();
    }
}
