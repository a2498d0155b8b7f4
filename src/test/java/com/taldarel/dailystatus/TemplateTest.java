/*
 * Walks the particle and spectrum template flows from a home button to the photo picker, checks
 * where ad rows sit in the two video adapters, and checks how create and the list screens behave
 * when the server fails. browseAndCreate carries both flows and differs only in the screens,
 * category and titles passed in. Template files are checked in Methods.getDirectory(".Template")
 * against the server's media by bytes. Toggling serverUp forces failures, and ShadowDialog is
 * reset between error dialogs so each wait sees a new one.
 */
package com.taldarel.dailystatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldarel.dailystatus.Activity.Adapter.ParticleHorizontalVideoAdapter;
import com.taldarel.dailystatus.Activity.AllVideoPreviewActivity;
import com.taldarel.dailystatus.Activity.MainActivity;
import com.taldarel.dailystatus.Activity.SpectrumPackagData.SpectrumVideoActivity;
import com.taldarel.dailystatus.Activity.SpectrumPackagData.SpectrumVideoListActivity;
import com.taldarel.dailystatus.CommonData.AppController;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.CommonData.VideoType;
import com.taldarel.dailystatus.ImageSelectePackgeData.ImageSelectActivity;
import com.taldarel.dailystatus.Model.VideoDetails;
import com.taldarel.dailystatus.ParticleNew.Activity.ParticleVideoActivity;
import com.taldarel.dailystatus.ParticleNew.Activity.ParticleVideoListActivity;
import com.taldarel.dailystatus.ParticleNew.Adapter.ParticleNewVideoAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.TreeSet;

/** Browse the templates, preview one, take it to the photo picker. */
public class TemplateTest extends Host {

    /**
     * After the status maker flow the spectrum flag is false and the video type is PARTICLE_NEW;
     * the spectrum flow below expects the opposite pair.
     */
    @Test
    public void statusMakerTemplateToPhotoPicker() throws Exception {
        browseAndCreate(R.id.btnStatusMaker, ParticleVideoActivity.class, "[Cake_Party, Happy_Birthday]",
                ParticleVideoListActivity.class, "Friendship", "[Best_Friends, Together_Forever]");
        assertFalse(MainActivity.intChkedSpectrumLyrical);
        assertEquals(VideoType.PARTICLE_NEW, AppController.videoType);
    }

    @Test
    public void spectrumTemplateToPhotoPicker() throws Exception {
        browseAndCreate(R.id.btnSpectrum, SpectrumVideoActivity.class, "[Spectrum_Hearts, Spectrum_Rose]",
                SpectrumVideoListActivity.class, "Party", "[Spectrum_Bass, Spectrum_Disco]");
        assertTrue(MainActivity.intChkedSpectrumLyrical);
        assertEquals(VideoType.SPECTRUM, AppController.videoType);
    }

    /**
     * Home entry -> the first category's templates -> the strip's second category on its list
     * screen -> a template's preview -> create: downloaded into .Template, videoPath, photo picker.
     */
    private void browseAndCreate(int entry, Class<? extends AppCompatActivity> first, String firstTitles,
                                 Class<? extends AppCompatActivity> listScreen, String category, String titles) throws Exception {
        launch().findViewById(entry).performClick();
        AppCompatActivity screen = next(first);
        // titles() collapses the repeating list to its sorted distinct names, giving for example
        // "[Cake_Party, Happy_Birthday]".
        assertEquals(firstTitles, titles(loaded(screen)));
        loadMore(screen.findViewById(R.id.rvVideoData));
        // Position 1 on the category strip is the second category, and the list screen's action
        // bar must carry its name.
        tap(screen.findViewById(R.id.rvCategory), 1);
        AppCompatActivity list = next(listScreen);
        assertEquals(category, list.getSupportActionBar().getTitle().toString());
        RecyclerView rv = loaded(list);
        assertEquals(titles, titles(rv));

        // The name is read from row 0 before the tap, since the preview's title and the template
        // file are both checked against it.
        String name = ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTitle)).getText().toString();
        tap(rv, 0);
        AllVideoPreviewActivity preview = next(AllVideoPreviewActivity.class);
        assertEquals(name, preview.getSupportActionBar().getTitle().toString());
        // The image permission is granted before create, whose path leads to the photo picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        preview.findViewById(R.id.btnCreate).performClick();
        // Create downloads first, so the test waits until some activity is started before taking
        // the picker.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        next(ImageSelectActivity.class);
        File template = new File(AppController.videoPath);
        assertEquals(new File(Methods.getDirectory(".Template"), name + ".mp4"), template);
        // Files.mismatch returns -1 only when both files are the same byte for byte, so the
        // download must equal the served file.
        assertEquals(-1, Files.mismatch(new File("stubs/contentserver/media", name + ".mp4").toPath(), template.toPath()));
        loadMore(rv);
    }

    /** The ad slots: every fourth row of a spectrum list, every seventh cell of a maker grid. */
    @Test
    public void adRowsTakeTheirSlots() throws Exception {
        Activity activity = launch();
        ArrayList<VideoDetails> items = new ArrayList<>();
        // Eight videos v0 to v7 are enough for two list ad slots and one grid ad slot.
        for (int i = 0; i < 8; i++) {
            VideoDetails v = new VideoDetails();
            v.setName("v" + i);
            v.setVideoUrl("http://127.0.0.1/media/v" + i + ".mp4");
            items.add(v);
        }
        RecyclerView rv = new RecyclerView(activity);
        activity.setContentView(rv);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(new ParticleHorizontalVideoAdapter(activity, items, null));
        // Scrolling to 3 makes sure the ad row at position 3 is laid out and bound.
        rv.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StringBuilder kinds = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            kinds.append(rv.getAdapter().getItemViewType(i));
        }
        // View type 1 marks an ad: in positions 0 to 7 of the list the ads sit at 3 and 7.
        assertEquals("00010001", kinds.toString());
        // An ad row holds the ad container; the ad SDK finds no server and the row stays empty.
        assertTrue(rv.findViewHolderForAdapterPosition(3) instanceof ParticleHorizontalVideoAdapter.AdHolder);
        // One second lets the ad SDK give up; the container in the bound ad row stays empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((ParticleHorizontalVideoAdapter.AdHolder) rv.findViewHolderForAdapterPosition(3)).native_ad_container.getChildCount());
        // The ad rows come on top of the videos: the last row shows the last video.
        assertEquals(10, rv.getAdapter().getItemCount());
        // Eight videos plus ads at 3 and 7 give 10 rows, each ad pushing later videos down by one,
        // so row 9 holds v7.
        assertEquals("v7", ((TextView) cell(rv.getAdapter(), rv, 9).itemView.findViewById(R.id.tvTitle)).getText().toString());

        // In the grid only position 6 among those checked is an ad: 8 videos plus that one cell
        // give 9, and cell 8 holds v7.
        ParticleNewVideoAdapter grid = new ParticleNewVideoAdapter(activity, items, null);
        assertEquals(0, grid.getItemViewType(5));
        assertEquals(1, grid.getItemViewType(6));
        assertEquals(0, grid.getItemViewType(7));
        assertEquals(9, grid.getItemCount());
        assertEquals("v7", ((TextView) cell(grid, rv, 8).itemView.findViewById(R.id.tvTitle)).getText().toString());
    }

    /** Create fetches only a missing template; a failed download stays on the preview. */
    @Test
    public void createDownloadsOnlyWhatIsMissing() throws Exception {
        launch();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // A three-byte file already sits under the template's name while the server is down, so
        // create can only succeed by using it.
        File kept = new File(Methods.getDirectory(".Template"), "Dil_Se.mp4");
        Files.write(kept.toPath(), new byte[]{1, 2, 3});
        serverUp(false);

        AllVideoPreviewActivity preview = preview("http://127.0.0.1/media/Dil_Se.mp4");
        preview.findViewById(R.id.btnCreate).performClick();
        next(ImageSelectActivity.class);
        // The kept file is used as is: videoPath points at it and its length is still 3.
        assertEquals(kept.getAbsolutePath(), AppController.videoPath);
        assertEquals(3, kept.length());

        // videoPath is cleared so the next check proves a failed create leaves it unset.
        AppController.videoPath = null;
        preview = preview("http://127.0.0.1/media/Meri_Jaan.mp4");
        preview.findViewById(R.id.btnCreate).performClick();
        // The button is disabled while the download runs and enabled again once the failure toast
        // shows; no screen starts and no partial file is left behind.
        assertFalse(preview.findViewById(R.id.btnCreate).isEnabled());
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(preview.findViewById(R.id.btnCreate).isEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(AppController.videoPath);
        assertFalse(new File(Methods.getDirectory(".Template"), "Meri_Jaan.mp4").exists());
    }

    /** Server down, or a category it does not know: the list screens say so and OK leaves them. */
    @Test
    public void listScreensShowServerError() throws Exception {
        launch();
        // The first screen fails with the server up, on a category the server does not know; the
        // next two fail with the server down.
        serverErrorOn(Robolectric.buildActivity(ParticleVideoListActivity.class,
                new Intent().putExtra("category", "Nothing")).setup().get());
        serverUp(false);
        serverErrorOn(Robolectric.buildActivity(SpectrumVideoListActivity.class,
                new Intent().putExtra("category", "Party")).setup().get());
        serverErrorOn(Robolectric.buildActivity(ParticleVideoListActivity.class,
                new Intent().putExtra("category", "Birthday")).setup().get());
    }

    /**
     * Waits for an AlertDialog, checks its message, presses OK and drains the looper so the
     * screen's finish runs.
     */
    private void serverErrorOn(Activity activity) throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.serverError),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // getLatestDialog would still return this dialog, so without the reset the next call's
        // wait would pass at once on the old one.
        ShadowDialog.reset();
    }

    /**
     * The same URL goes in both URL extras and the name extra is "t"; the kept file is still
     * expected to be found as Dil_Se.mp4, so it is located by the URL's last part.
     */
    private static AllVideoPreviewActivity preview(String url) {
        return Robolectric.buildActivity(AllVideoPreviewActivity.class, new Intent()
                .putExtra("name", "t").putExtra("videoUrl", url).putExtra("webmUrl", url)).setup().get();
    }

    /** The screen's template list once the server's reply is in. */
    private static RecyclerView loaded(AppCompatActivity activity) throws Exception {
        // Waits only for an adapter to be set, then 100 ms so rows are laid out.
        RecyclerView rv = activity.findViewById(R.id.rvVideoData);
        idleUntil(() -> rv.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rv;
    }

    /**
     * The looper is drained first so the holder at that position exists before it is clicked.
     */
    private static void tap(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The names the list shows (it repeats them to scroll on without end). */
    private static String titles(RecyclerView rv) {
        // Reads only the children on screen; rows without a title view are skipped, and the
        // TreeSet drops repeats and sorts the names.
        TreeSet<String> titles = new TreeSet<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.tvTitle);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles.toString();
    }
}
