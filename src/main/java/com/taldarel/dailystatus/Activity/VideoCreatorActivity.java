/*
 * Polls every half second on the main thread until ImageCreatorService reports that its run has
 * ended. It then encodes the frame files listed in AppController.videoImages on a background
 * thread, writing an H.264 MOV-container stream to a timestamped .mp4 under the Videos folder.
 * Each frame is decoded, converted from RGB to the sink's input colour space and written as a key
 * frame, with progress posted back to the UI. If the chosen music is an MP3, its frames are
 * appended and looped to the video's length. On success VideoPlayerActivity opens with the file's
 * path; on any exception the partial file is deleted and a toast is shown, and both outcomes
 * finish this screen.
 */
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
import com.taldarel.dailystatus.CommonData.ImageCreator.MusicData;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.R;
import com.taldarel.dailystatus.VidePackgData.VideoPlayerActivity;

import org.jcodec.api.transcode.PixelStore;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.api.transcode.VideoFrameWithPacket;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp3.MPEGAudioDemuxer;
import org.jcodec.scale.BitmapUtil;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Waits for ImageCreatorService to finish, encodes the frames of AppController.videoImages into a
 * new .mp4 in the Videos folder at the preview's pace, with a chosen song's sound, then plays it.
 */
public class VideoCreatorActivity extends AppCompatActivity {

    private Activity activity;
    private TextView tvProgress;
    private ProgressBar progressBar;
    /**
     * Created on the main thread, so its posted runnables run there and may touch the views.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_creator);
        activity = this;
        Methods.toolbar(activity, getResources().getString(R.string.createVideo));

        tvProgress = findViewById(R.id.tvProgress);
        progressBar = findViewById(R.id.progressBar);
        // The first check runs at once, so if the service has already finished, encodeVideo starts
        // on the first pass.
        handler.post(waitForFrames);
    }

    private final Runnable waitForFrames = new Runnable() {
        @Override
        public void run() {
            // The service resets this flag to false each time it is started, so this waits for the
            // latest run rather than an earlier one.
            if (ImageCreatorService.isImageComplate) {
                encodeVideo();
            } else {
                // The count grows as the service appends paths, so it shows how many frames exist
                // so far.
                tvProgress.setText("Preparing frames: " + AppController.videoImages.size());
                handler.postDelayed(this, 500);
            }
        }
    };

    private void encodeVideo() {
        // Copied so the encode loop and the progress text work on a fixed list even if the shared
        // one is changed later.
        final ArrayList<String> frames = new ArrayList<>(AppController.videoImages);
        final File video = new File(Methods.getDirectory("Videos"), "Video_" + System.currentTimeMillis() + ".mp4");
        // 30 frames for each image's seconds on screen, as the preview plays them.
        final int fps = Math.round(ImageCreatorService.FRAMES_PER_GAP / AppController.getContext().getSecond());
        // The maximum equals the frame count, so the bar is full exactly when the last frame is
        // written.
        progressBar.setMax(frames.size());
        new Thread() {
            @Override
            public void run() {
                // The preview's track: a chosen song (MP3 frames) is copied into the video, which
                // jcodec does without decoding; a template's own sound is not.
                MusicData music = AppController.getContext().getMusicData();
                // Only non-null music whose path ends in ".mp3" gives a song; anything else
                // produces a silent video.
                File song = music != null && music.track_data.endsWith(".mp3") ? new File(music.track_data) : null;
                try {
                    // The audio codec is passed only when there is a song, so otherwise the sink
                    // is set up without an audio track.
                    SinkImpl sink = SinkImpl.createWithStream(NIOUtils.writableChannel(video), Format.MOV, Codec.H264, song == null ? null : Codec.MP3);
                    sink.init();
                    // One transform is reused for every frame, from RGB to whatever colour space
                    // the sink reports it takes.
                    Transform toYuv = ColorUtil.getTransform(ColorSpace.RGB, sink.getInputColor());
                    for (int i = 0; i < frames.size(); i++) {
                        Bitmap bitmap = BitmapFactory.decodeFile(frames.get(i));
                        Picture rgb = BitmapUtil.fromBitmap(bitmap);
                        // The Bitmap is recycled as soon as its pixels are in the jcodec Picture,
                        // so only one decoded Bitmap is held at a time.
                        bitmap.recycle();
                        Picture yuv = Picture.create(rgb.getWidth(), rgb.getHeight(), sink.getInputColor());
                        toYuv.transform(rgb, yuv);
                        // The timestamp is i at timescale fps with a duration of 1: at 15 fps,
                        // frame 30 sits at 30 / 15 = 2 seconds. Every frame is marked as a key
                        // frame.
                        sink.outputVideoFrame(new VideoFrameWithPacket(Packet.createPacket(null, i, fps, 1, i, Packet.FrameType.KEY, null), new PixelStore.LoanerPicture(yuv, 0)));
                        final int done = i + 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(done);
                                tvProgress.setText("Creating video: " + done + " / " + frames.size());
                            }
                        });
                    }
                    if (song != null) {
                        // Video length in milliseconds, with the cast to long made before
                        // multiplying so large frame counts cannot overflow an int: 60 frames at
                        // 15 fps gives 60 * 1000 / 15 = 4000 ms.
                        copySound(sink, song, (long) frames.size() * 1000 / fps);
                    }
                    // Completes the muxer's output; until it runs, the file is not a finished
                    // video.
                    sink.finish();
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
                    // Removes the partial file so a failed run leaves nothing behind in the Videos
                    // folder.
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

    /** Copies the song's frames up to the video's length, looping it as the preview does. */
    private static void copySound(SinkImpl sink, File song, long millis) throws IOException {
        // Counts in the song's own timescale across all passes, so each loop of the song continues
        // where the previous one ended.
        long pts = 0;
        while (true) {
            // Reopening the file on each pass starts the song over, and try-with-resources closes
            // each channel.
            try (SeekableByteChannel in = NIOUtils.readableChannel(song)) {
                MPEGAudioDemuxer demuxer = new MPEGAudioDemuxer(in);
                Packet packet = demuxer.nextFrame();
                // A song with no frames at all returns here, which is what ends the otherwise
                // endless loop in that case.
                if (packet == null) {
                    return;
                }
                for (; packet != null; packet = demuxer.nextFrame()) {
                    // Compares pts / timescale seconds with millis / 1000 without dividing: at
                    // timescale 44100 and millis 4000 it stops once pts * 1000 >= 176,400,000,
                    // i.e. at pts 176,400.
                    if (pts * 1000 >= millis * packet.getTimescale()) {
                        return;
                    }
                    packet.setPts(pts);
                    pts += packet.getDuration();
                    sink.outputAudioPacket(packet, demuxer.getMeta().getAudioCodecMeta());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any pending poll so it does not run after the screen is gone; an encode thread
        // already started is not affected.
        handler.removeCallbacks(waitForFrames);
        super.onDestroy();
    }
}
