/*
 * Runs the app's last steps end to end under Robolectric with native graphics. The first test
 * picks three photos, makes the preview's frames, adds a song, saves, waits for encoding, then
 * reads the MP4 with jcodec to check its frame count, duration and sound track. The second test
 * checks My Creation's empty notice, its list once a file sits in the Videos folder, playback from
 * a cell, and the buttons that open the other creation screens.
 */
package com.taldarel.dailystatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldarel.dailystatus.Activity.ImagePreviewActivity;
import com.taldarel.dailystatus.Activity.MainActivity;
import com.taldarel.dailystatus.Activity.MyCreationActivity;
import com.taldarel.dailystatus.Activity.RingtonePackageData.RingtoneCreationActivity;
import com.taldarel.dailystatus.Activity.RingtonePackageData.SongSelectActivity;
import com.taldarel.dailystatus.Activity.VideoCreatorActivity;
import com.taldarel.dailystatus.Activity.VideoStatusCreationActivity;
import com.taldarel.dailystatus.CommonData.AppController;
import com.taldarel.dailystatus.CommonData.ImageCreator.ImageData;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.VidePackgData.VideoPlayerActivity;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** The preview's save makes the video; My Creation lists and plays it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationTest extends Host {

    @Test
    public void savingThePreviewMakesOnePlayableVideo() throws Exception {
        // Points at a template MP4 on disk, so the preview has one without a download.
        AppController.videoPath = PhotoPreviewTest.TEMPLATE;
        // Three photos give two gaps, and at thirty frames each that makes the 60 frames asserted
        // below.
        for (int i = 0; i < 3; i++) {
            ImageData photo = new ImageData();
            photo.imagePath = PhotoPreviewTest.photo(app.getCacheDir(), i);
            AppController.getContext().addSelectedImage(photo);
        }
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class).setup().get();
        PhotoPreviewTest.makeFrames(app);
        // Watching it again: play starts the frame service once more.
        preview.findViewById(R.id.video_clicker).performClick();
        preview.findViewById(R.id.video_clicker).performClick();
        PhotoPreviewTest.makeFrames(app);
        assertEquals(60, AppController.videoImages.size());
        // A spectrum video takes a song: SongSelectActivity leaves the downloaded one in audioPath.
        MainActivity.intChkedSpectrumLyrical = true;
        preview.findViewById(R.id.llAddSong).performClick();
        MainActivity.intChkedSpectrumLyrical = false;
        Intent songs = shadowOf(app).getNextStartedActivity();
        assertEquals(SongSelectActivity.class.getName(), songs.getComponent().getClassName());
        // Plays SongSelectActivity's part: the song file is placed in the .Audio folder and a
        // cancelled result is delivered, yet the preview is still expected to take the song from
        // audioPath.
        AppController.audioPath = Methods.getDirectory(".Audio") + "Heart Beats.mp3";
        Files.copy(Paths.get("stubs/contentserver/media/Heart Beats.mp3"), Paths.get(AppController.audioPath));
        shadowOf(preview).receiveResult(songs, Activity.RESULT_CANCELED, null);
        // The song change starts the frame service again, so it is run once more before the music
        // data is read.
        PhotoPreviewTest.makeFrames(app);
        assertEquals(AppController.audioPath, AppController.getContext().getMusicData().track_data);

        preview.findViewById(R.id.llSave).performClick();
        // Saving finishes the preview and starts VideoCreatorActivity, which next() checks and
        // builds.
        assertTrue(preview.isFinishing());
        next(VideoCreatorActivity.class);
        // Encoding takes seconds: up to a minute.
        for (int i = 0; i < 3000 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        VideoPlayerActivity player = next(VideoPlayerActivity.class);
        String path = player.getIntent().getStringExtra("videoPath");
        File[] videos = new File(Methods.getDirectory("Videos")).listFiles();
        // Exactly one file lands in Videos, and the player gets its path.
        assertEquals(1, videos.length);
        assertEquals(videos[0].getPath(), path);
        assertEquals(path, shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());

        MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(videos[0]));
        // 60 frames over 4.0 seconds is 15 frames per second, matching the preview's "00:04" end
        // time for the same 60 frames.
        assertEquals(60, mp4.getVideoTrack().getMeta().getTotalFrames());
        assertEquals(4.0, mp4.getVideoTrack().getMeta().getTotalDuration(), 0.01);
        // The song's MP3 frames, copied and looped to the video's length.
        AbstractMP4DemuxerTrack sound = mp4.getTracks().get(1);
        assertEquals(".mp3", sound.getFourcc());
        assertEquals(4.0, sound.getMeta().getTotalDuration(), 0.03);
        // Reading every frame of the file must also give 60, so each frame counted in the metadata
        // can actually be read.
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(videos[0]));
        int frames = 0;
        while (grab.getNativeFrame() != null) {
            frames++;
        }
        assertEquals(60, frames);
    }

    @Test
    public void myCreationListsTheVideosAndOpensTheOtherCreations() throws Exception {
        MainActivity home = launch();
        home.findViewById(R.id.btnMyCreation).performClick();
        MyCreationActivity creation = next(MyCreationActivity.class);
        assertEquals(View.VISIBLE, creation.findViewById(R.id.llEmpty).getVisibility());
        assertEquals(View.GONE, creation.findViewById(R.id.rvVideoData).getVisibility());

        File video = new File(Methods.getDirectory("Videos"), "Video_1.mp4");
        Files.copy(Paths.get(PhotoPreviewTest.TEMPLATE), video.toPath());
        // A new MyCreationActivity is built after the copy, so it reads the folder with the video
        // already in it.
        home.findViewById(R.id.btnMyCreation).performClick();
        creation = next(MyCreationActivity.class);
        assertEquals(View.GONE, creation.findViewById(R.id.llEmpty).getVisibility());
        RecyclerView grid = creation.findViewById(R.id.rvVideoData);
        // Lets the grid lay out its cells before one is counted and clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(video.getPath(), next(VideoPlayerActivity.class).getIntent().getStringExtra("videoPath"));

        Button videoStatus = creation.findViewById(R.id.btnVideoStatus);
        videoStatus.performClick();
        // The chosen button's text turns white as it opens VideoStatusCreationActivity.
        assertEquals(creation.getResources().getColor(R.color.white), videoStatus.getCurrentTextColor());
        next(VideoStatusCreationActivity.class);
        creation.findViewById(R.id.btnRingtone).performClick();
        next(RingtoneCreationActivity.class);
    }
}
