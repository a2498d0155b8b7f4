/*
 * Drives the ringtone screens under Robolectric by clicking views, draining the main looper with
 * idleUntil, and checking rows, files on disk and the intents started. Each test reaches the home
 * screen through launch() and follows clicks with next(...) to get the screen just opened.
 * Downloads land in Methods.getDirectory("Ringtone") or ".Audio", so results are checked on the
 * files as well as on the views. serverUp switches the server's answers off and on to force
 * failures. The helpers at the end wait for a list's adapter to reach an exact item count before
 * reading rows by adapter position.
 */
package com.taldarel.dailystatus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldarel.dailystatus.Activity.Adapter.RingtoneAdapter;
import com.taldarel.dailystatus.Activity.ImagePreviewActivity;
import com.taldarel.dailystatus.Activity.MainActivity;
import com.taldarel.dailystatus.Activity.MyCreationActivity;
import com.taldarel.dailystatus.Activity.RingtonePackageData.RingtoneActivity;
import com.taldarel.dailystatus.Activity.RingtonePackageData.RingtoneCreationActivity;
import com.taldarel.dailystatus.Activity.RingtonePackageData.RingtoneListActivity;
import com.taldarel.dailystatus.Activity.RingtonePackageData.RingtonePlayerActivity;
import com.taldarel.dailystatus.Activity.RingtonePackageData.SongSelectActivity;
import com.taldarel.dailystatus.CommonData.AppController;
import com.taldarel.dailystatus.CommonData.ImageCreator.ImageData;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.Model.AudioDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/** Ringtones browsed, downloaded, played and listed; a song picked for the spectrum preview. */
public class RingtoneTest extends Host {

    @Test
    public void ringtoneDownloadsPlaysAndIsListed() throws Exception {
        // My Creations is opened before anything is downloaded, so its empty state (llEmpty
        // visible) is seen first.
        MainActivity home = launch();
        home.findViewById(R.id.btnMyCreation).performClick();
        next(MyCreationActivity.class).findViewById(R.id.btnRingtone).performClick();
        Activity mine = next(RingtoneCreationActivity.class);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.llEmpty).getVisibility());

        home.findViewById(R.id.btnRingtone).performClick();
        RingtoneActivity ringtones = next(RingtoneActivity.class);
        // list(...) waits for exactly two categories; the row shows the name with a space, while
        // StartTest sees the launcher's list holding "Romantic%20Tunes".
        assertEquals("Romantic Tunes", text(list(ringtones, R.id.rvCategory, 2), 0, R.id.tvName));
        RecyclerView rv = list(ringtones, R.id.rvAudioData, 2);
        String name = text(rv, 0, R.id.tvTitle);
        // The two audio rows may come in either order, so row 0 may hold either name; the name is
        // read here and reused for the file and the later checks.
        assertTrue(name, name.equals("Sweet Love") || name.equals("Heart Beats"));
        // The expected file is the row's title plus ".mp3" in the Ringtone directory, for example
        // "Sweet Love.mp3".
        File file = new File(Methods.getDirectory("Ringtone"), name + ".mp3");
        // The first tap on a row with no file starts the download: the progress bar replaces the
        // download icon at once, before the looper is drained.
        row(rv, 0, R.id.llMain).performClick();
        assertEquals(View.VISIBLE, row(rv, 0, R.id.progressBar).getVisibility());
        assertEquals(View.GONE, row(rv, 0, R.id.imgDownload).getVisibility());
        // The use icon appearing marks the end of the download; then the bar reads 100 and the
        // file holds the fixed byte count the server sends.
        idleUntil(() -> row(rv, 0, R.id.imgUse).getVisibility() == View.VISIBLE);
        assertEquals(100, ((ProgressBar) row(rv, 0, R.id.progressBar)).getProgress());
        assertEquals(15846, file.length());

        // Once the file exists, the same tap opens the player with the file's path in the
        // "ringtonePath" extra instead of downloading again.
        row(rv, 0, R.id.llMain).performClick();
        RingtonePlayerActivity player = next(RingtonePlayerActivity.class);
        assertEquals(file.getAbsolutePath(), player.getIntent().getStringExtra("ringtonePath"));
        assertEquals(name, ((TextView) player.findViewById(R.id.tvName)).getText().toString());
        TextView playPause = player.findViewById(R.id.btnPlayPause);
        // Each click flips the label: after the first it reads the play string, after the second
        // the pause string.
        playPause.performClick();
        assertEquals(player.getString(R.string.play), playPause.getText().toString());
        playPause.performClick();
        assertEquals(player.getString(R.string.pause), playPause.getText().toString());

        // Back in My Creations the one downloaded tone is listed, the empty view is gone, and its
        // use icon opens the player on the same path.
        home.findViewById(R.id.btnMyCreation).performClick();
        next(MyCreationActivity.class).findViewById(R.id.btnRingtone).performClick();
        mine = next(RingtoneCreationActivity.class);
        RecyclerView saved = list(mine, R.id.rvAudioData, 1);
        assertEquals(View.GONE, mine.findViewById(R.id.llEmpty).getVisibility());
        assertEquals(name, text(saved, 0, R.id.tvTitle));
        row(saved, 0, R.id.imgUse).performClick();
        assertEquals(file.getAbsolutePath(), next(RingtonePlayerActivity.class).getIntent().getStringExtra("ringtonePath"));
    }

    @Test
    public void songPickedBecomesPreviewTrack() throws Exception {
        // The spectrum click is made for its side effect on MainActivity's static flag (checked in
        // StartTest); the screen it starts is taken off the queue and not used.
        launch().findViewById(R.id.btnSpectrum).performClick();
        shadowOf(app).getNextStartedActivity();
        // videoPath and the selected images are set by hand, so ImagePreviewActivity can be built
        // directly without the template and picker screens.
        AppController.videoPath = new File("stubs/contentserver/media/Spectrum_Bass.mp4").getAbsolutePath();
        // Two 8x8 PNG files are written to the cache directory and registered as selected images
        // for the preview to use.
        for (int i = 0; i < 2; i++) {
            ImageData image = new ImageData();
            image.imagePath = new File(app.getCacheDir(), i + ".png").getAbsolutePath();
            try (FileOutputStream out = new FileOutputStream(image.imagePath)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            AppController.getContext().addSelectedImage(image);
        }
        // The controller is kept so the screen can be paused, stopped and destroyed at the end.
        ActivityController<ImagePreviewActivity> screen = Robolectric.buildActivity(ImagePreviewActivity.class).setup();
        ImagePreviewActivity preview = screen.get();
        // The preview's first music data points at the template video itself, so track_data equals
        // videoPath; this first player is kept to check it is released later.
        idleUntil(() -> AppController.getContext().getMusicData() != null && player(preview) != null);
        assertEquals(AppController.videoPath, AppController.getContext().getMusicData().track_data);
        MediaPlayer template = player(preview);

        preview.findViewById(R.id.llAddSong).performClick();
        // The add-song tap starts SongSelectActivity for result with request code 27; Robolectric
        // does not launch it, so it is built from the captured intent.
        ShadowActivity.IntentForResult request = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(27, request.requestCode);
        assertEquals(SongSelectActivity.class.getName(), request.intent.getComponent().getClassName());
        SongSelectActivity songs = Robolectric.buildActivity(SongSelectActivity.class, request.intent).setup().get();
        RecyclerView rv = list(songs, R.id.rvAudioData, 2);
        String name = text(rv, 0, R.id.tvTitle);
        // A second download tap while the first runs only shows the toast; the screen finishes
        // once the first song is saved, and the .Audio directory ends up with exactly one file.
        row(rv, 0, R.id.llDownload).performClick();
        row(rv, 1, R.id.llDownload).performClick();
        assertEquals("Please wait until another download is complete.", ShadowToast.getTextOfLatestToast());
        idleUntil(songs::isFinishing);
        File song = new File(Methods.getDirectory(".Audio"), name + ".mp3");
        assertEquals(song.getAbsolutePath(), AppController.audioPath);
        assertEquals(15846, song.length());
        assertEquals(1, new File(Methods.getDirectory(".Audio")).list().length);

        // Even a cancelled result with no data is expected to switch the preview's track to the
        // downloaded song.
        shadowOf(preview).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idleUntil(() -> song.getAbsolutePath().equals(AppController.getContext().getMusicData().track_data));
        // A replaced player is released, and so is the last one when the screen goes.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(template).getState());
        MediaPlayer last = player(preview);
        // Tearing the screen down must release the current player, which the END state shows.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    /** The preview's music player. */
    private static MediaPlayer player(ImagePreviewActivity preview) {
        // mPlayer is private, so it is read by reflection; a missing or renamed field turns into
        // an AssertionError that fails the test.
        try {
            Field field = ImagePreviewActivity.class.getDeclaredField("mPlayer");
            field.setAccessible(true);
            return (MediaPlayer) field.get(preview);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A row scrolled away while its ringtone downloads: the row its holder shows next keeps its own state. */
    @Test
    public void rowScrolledAwayWhileDownloading() throws Exception {
        MainActivity home = launch();
        // Thirty rows give enough height to scroll the first one off screen. Every row points at
        // the same served mp3, and the name keeps "%20", which the saved file shows as a space
        // ("Tone%20" + 0 gives "Tone 0.mp3").
        ArrayList<AudioDetails> ringtones = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            AudioDetails ringtone = new AudioDetails();
            ringtone.setName("Tone%20" + i);
            ringtone.setMp3Url(app.getString(R.string.serverUrl) + "media/Sweet%20Love.mp3");
            ringtones.add(ringtone);
        }
        // The list becomes the home screen's content so it is laid out and its holders bound.
        RecyclerView rv = new RecyclerView(home);
        home.setContentView(rv);
        rv.setLayoutManager(new LinearLayoutManager(home));
        // A holder scrolled off goes straight to the pool, for the next row to take.
        rv.setItemViewCacheSize(0);
        rv.setAdapter(new RingtoneAdapter(home, ringtones));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder tapped = rv.findViewHolderForAdapterPosition(0);
        tapped.itemView.findViewById(R.id.llMain).performClick();
        // Scrolls by one row height, at most five times, until the tapped holder shows a later
        // row; a position of -1 (no position while pooled) also keeps the loop going.
        for (int i = 0; i < 5 && tapped.getAdapterPosition() <= 0; i++) {
            rv.scrollBy(0, tapped.itemView.getHeight());
        }
        assertTrue(tapped.getAdapterPosition() > 0);
        File file = new File(Methods.getDirectory("Ringtone"), "Tone 0.mp3");
        // After the file appears, a real 200 ms sleep lets work still running off the main thread
        // post its finish before the looper is drained.
        idleUntil(file::exists);
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        // The reused holder now shows another row and must keep that row's state: download icon
        // shown, use icon hidden.
        assertEquals(View.GONE, tapped.itemView.findViewById(R.id.imgUse).getVisibility());
        assertEquals(View.VISIBLE, tapped.itemView.findViewById(R.id.imgDownload).getVisibility());
        // Scrolling back rebinds row 0, which shows the use icon because its file exists.
        rv.scrollToPosition(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, row(rv, 0, R.id.imgUse).getVisibility());
    }

    @Test
    public void categoryTapOpensItsListAndOneDownloadRunsAtATime() throws Exception {
        launch().findViewById(R.id.btnRingtone).performClick();
        RingtoneActivity ringtones = next(RingtoneActivity.class);
        list(ringtones, R.id.rvAudioData, 2);
        // Tapping the first category opens its list screen, titled with the decoded name.
        row(list(ringtones, R.id.rvCategory, 2), 0, R.id.llMain).performClick();
        RingtoneListActivity romantic = next(RingtoneListActivity.class);
        assertEquals("Romantic Tunes", romantic.getSupportActionBar().getTitle());
        RecyclerView rv = list(romantic, R.id.recyclerView, 2);
        String first = text(rv, 0, R.id.tvTitle);
        String second = text(rv, 1, R.id.tvTitle);
        // The order of the two tunes is not fixed, so both concatenations are accepted.
        assertTrue(first + second, (first + second).equals("Sweet LoveHeart Beats") || (first + second).equals("Heart BeatsSweet Love"));

        // The second tap comes while the first download runs: it gets the toast and its row keeps
        // the download icon.
        row(rv, 0, R.id.llMain).performClick();
        row(rv, 1, R.id.llMain).performClick();
        assertEquals("Please wait until another download is complete.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(rv, 1, R.id.imgDownload).getVisibility());
        idleUntil(() -> row(rv, 0, R.id.imgUse).getVisibility() == View.VISIBLE);
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        // Only the first file is written, and row 1 still shows the download icon after the first
        // download ends, so the refused tap was not queued.
        assertTrue(new File(Methods.getDirectory("Ringtone"), first + ".mp3").exists());
        assertFalse(new File(Methods.getDirectory("Ringtone"), second + ".mp3").exists());
        assertEquals(View.VISIBLE, row(rv, 1, R.id.imgDownload).getVisibility());
    }

    @Test
    public void serverErrorsShowTheDialogAndAFailedDownloadCanBeRetried() throws Exception {
        MainActivity home = launch();
        home.findViewById(R.id.btnRingtone).performClick();
        RingtoneActivity ringtones = next(RingtoneActivity.class);
        RecyclerView rv = list(ringtones, R.id.rvAudioData, 2);
        // The server is switched off only after the list has loaded, so the failure comes from the
        // download itself.
        serverUp(false);
        row(rv, 0, R.id.llMain).performClick();
        // A failed download puts the row back to its start: download icon shown, progress bar and
        // use icon hidden.
        idleUntil(() -> row(rv, 0, R.id.imgDownload).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(rv, 0, R.id.progressBar).getVisibility());
        assertEquals(View.GONE, row(rv, 0, R.id.imgUse).getVisibility());

        // Opening the ringtone screen again with the server down shows the server-error
        // AlertDialog; its positive button (button1) finishes that screen.
        home.findViewById(R.id.btnRingtone).performClick();
        Activity failed = next(RingtoneActivity.class);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.serverError), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(failed.isFinishing());

        // With the server back, the same row on the first screen downloads again with no toast, so
        // the failure left no download marked as running.
        serverUp(true);
        row(rv, 0, R.id.llMain).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        idleUntil(() -> row(rv, 0, R.id.imgUse).getVisibility() == View.VISIBLE);
    }

    /**
     * Waits until the adapter holds exactly count items, then 100 ms more so the rows are laid out
     * and holders exist for the visible positions.
     */
    private static RecyclerView list(Activity activity, int id, int count) throws InterruptedException {
        RecyclerView rv = activity.findViewById(id);
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return rv;
    }

    /**
     * The position must be laid out: findViewHolderForAdapterPosition returns null otherwise and
     * this call throws.
     */
    private static View row(RecyclerView rv, int position, int id) {
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position, id)).getText().toString();
    }
}
