/*
 * Drives the photo picker and the frame preview through the real activities and the frame service.
 * mediaStore registers a content provider that answers every media query with twelve one-colour
 * PNGs in two albums, and it grants the image permission. picker, tap and preview then walk the
 * picker as a user would. makeFrames runs the latest ImageCreatorService start, so tests can check
 * AppController's frame list, the chosen theme, and when adding photos stops the frame work. Frame
 * counts follow thirty frames per gap between consecutive photos.
 */
package com.taldarel.dailystatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldarel.dailystatus.Activity.ImagePreviewActivity;
import com.taldarel.dailystatus.CommonData.AppController;
import com.taldarel.dailystatus.CommonData.ImageCreator.ImageCreatorService;
import com.taldarel.dailystatus.CommonData.ImageCreator.ImageData;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.ImageSelectePackgeData.ImageSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pick photos of an album, and the preview's frames in the chosen theme. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPreviewTest extends Host {

    /**
     * A template MP4 kept with the content server's files; set as AppController.videoPath, it lets
     * the picker and preview act as if the template were already downloaded.
     */
    static final String TEMPLATE = new File("stubs/contentserver/media/Alone_Night.mp4").getAbsolutePath();

    /** A photo of one colour, as a camera leaves it. */
    static String photo(File dir, int i) throws IOException {
        // 90 by 160 pixels, a 9:16 portrait shape; PNG is lossless, so the quality argument has no
        // effect and the colour is kept exactly.
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour(i));
        File file = new File(dir, "photo" + i + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static int colour(int i) {
        // Hue steps of 33 degrees at full saturation and value: i = 0 gives pure red and i = 1 a
        // hue of 33, so neighbouring photos are clearly apart.
        return Color.HSVToColor(new float[]{i * 33, 1, 1});
    }

    /** Builds the service the app started last, as Android would, and waits for its frames. */
    static void makeFrames(Application app) throws InterruptedException {
        // Waits up to about ten seconds, 500 rounds of 20 ms in idleUntil, for a start to be
        // recorded.
        idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = null;
        // Drains every recorded start and keeps the last, so earlier starts, such as those from
        // repeated play clicks, are dropped and only the newest intent runs.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            intent = started;
        }
        // Robolectric only records started services, so the service is created and given one start
        // command here.
        Robolectric.buildService(ImageCreatorService.class, intent).create().startCommand(0, 1);
        idleUntil(() -> ImageCreatorService.isImageComplate);
    }

    /** The device's media store (the host's part): album "Camera" with photo 0, "Trip" with photos 1 to 11. */
    private void mediaStore() throws IOException {
        final MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
        for (int i = 0; i < 12; i++) {
            rows.addRow(new Object[]{photo(app.getCacheDir(), i), i == 0 ? "1" : "2", i == 0 ? "Camera" : "Trip"});
        }
        // Registered under the "media" authority, this provider returns the same cursor for every
        // query, ignoring projection, selection and order; its other operations do nothing.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return rows;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // READ_MEDIA_IMAGES is the permission the picker checks from API 33, so this grant lets
        // albums load at once on such levels.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** The picker as a template's create control opens it (template downloaded), on album "Trip". */
    private ImageSelectActivity picker() throws IOException {
        mediaStore();
        AppController.videoPath = TEMPLATE;
        // Built with no extras, so done starts a new preview rather than returning a result.
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rvImages);
        // Before any choice the grid shows the first album, Camera, with its one photo; selecting
        // position 1 and idling lets the spinner's listener switch to Trip's 11.
        assertEquals(1, grid.getAdapter().getItemCount());
        ((Spinner) picker.findViewById(R.id.spAlbum)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, grid.getAdapter().getItemCount());
        return picker;
    }

    /** Taps a cell of the picker's grid once Glide has shown its thumbnail. */
    private static void tap(Activity picker, int cell) throws InterruptedException {
        RecyclerView grid = picker.findViewById(R.id.rvImages);
        // Both checks are needed: the view holder appears at layout, but the drawable only appears
        // after the image loader has finished.
        idleUntil(() -> grid.findViewHolderForAdapterPosition(cell) != null
                && ((ImageView) grid.findViewHolderForAdapterPosition(cell).itemView.findViewById(R.id.imgThumb)).getDrawable() != null);
        grid.findViewHolderForAdapterPosition(cell).itemView.findViewById(R.id.clickableView).performClick();
    }

    /** Picks the first n photos of album "Trip" and goes on to the preview. */
    private ImagePreviewActivity preview(int n) throws Exception {
        ImageSelectActivity picker = picker();
        // In album Trip, cell i holds photo i + 1, so n taps select photo1.png up to photon.png in
        // order.
        for (int i = 0; i < n; i++) {
            tap(picker, i);
        }
        picker.findViewById(R.id.btnDone).performClick();
        return next(ImagePreviewActivity.class);
    }

    private static List<String> selected() {
        List<String> paths = new ArrayList<>();
        for (ImageData image : AppController.getContext().getSelectedImages()) {
            // File names only, in selection order with duplicates kept, so lists compare without
            // the cache path.
            paths.add(new File(image.imagePath).getName());
        }
        return paths;
    }

    @Test
    public void pickingThreePhotosOfAnAlbumOpensThePreviewWithThem() throws Exception {
        ImagePreviewActivity preview = preview(3);
        assertEquals(Arrays.asList("photo1.png", "photo2.png", "photo3.png"), selected());
        // Three photos give two gaps of 30 frames, so the seek bar runs to 60; an end time of
        // 00:04 means 15 frames per second.
        assertEquals(60, ((SeekBar) preview.findViewById(R.id.mSeekBarPLay)).getMax());
        assertEquals("00:04", ((TextView) preview.findViewById(R.id.tvEndTime)).getText().toString());
    }

    @Test
    public void pickerTakesTwoToTenPhotos() throws Exception {
        ImageSelectActivity picker = picker();
        tap(picker, 0);
        picker.findViewById(R.id.btnDone).performClick();
        assertEquals("Select at least 2 images to create video.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Taps cells 1 to 10, which hold photo2 to photo11; with photo1 already chosen, the
        // eleventh pick, photo11, is refused with the maximum toast.
        for (int i = 1; i < 11; i++) {
            tap(picker, i);
        }
        assertEquals("Select maximum 10 images to create video.", ShadowToast.getTextOfLatestToast());
        assertEquals(10, selected().size());
        assertFalse(selected().contains("photo11.png"));
    }

    @Test
    public void previewMakesThirtyFramesPerGapInTheChosenTheme() throws Exception {
        ImagePreviewActivity preview = preview(3);
        makeFrames(app);
        assertEquals(60, AppController.videoImages.size());
        // Frames are numbered from 0 with five zero-padded digits in the .Images folder, so the
        // 60th is frame_00059.jpg.
        assertEquals(Methods.getDirectory(".Images") + "frame_00059.jpg", AppController.videoImages.get(59));
        // Frame 0 shows photo1; red and green are compared with a small tolerance because the
        // frame is stored as a JPEG.
        int first = BitmapFactory.decodeFile(AppController.videoImages.get(0)).getPixel(180, 320), photo = colour(1);
        assertTrue(Math.abs(Color.red(first) - Color.red(photo)) + Math.abs(Color.green(first) - Color.green(photo)) < 16);
        // Frame 15 lies midway through the first 30-frame gap, a point where Fade's blend and
        // Slide's offset draw differently.
        byte[] fade = Files.readAllBytes(Paths.get(AppController.videoImages.get(15)));

        preview.findViewById(R.id.llTheme).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView themes = preview.findViewById(R.id.mRecyclerViewThemes);
        // Position 1 is Slide, the second THEMES constant; picking it clears the frame list at
        // once.
        themes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.clickableView).performClick();
        assertEquals("Slide", AppController.getContext().getCurrentTheme());
        assertTrue(AppController.videoImages.isEmpty());
        Thread.sleep(300); // ThemeAdapter deletes the old frames on a thread of its own
        makeFrames(app);
        assertEquals(60, AppController.videoImages.size());
        // There are 60 frames again, but frame 15 no longer matches the Fade bytes.
        assertFalse(Arrays.equals(fade, Files.readAllBytes(Paths.get(AppController.videoImages.get(15)))));

        // The next preview makes its frames in the theme chosen last, and its sheet checks that one.
        preview = Robolectric.buildActivity(ImagePreviewActivity.class).setup().get();
        assertEquals("Slide", shadowOf(app).getNextStartedService().getStringExtra("selected_theme"));
        preview.findViewById(R.id.llTheme).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        themes = preview.findViewById(R.id.mRecyclerViewThemes);
        assertTrue(((CheckBox) themes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cbSelect)).isChecked());
    }

    /** Opens the picker from the preview's add-images control, as the app does. */
    private ImageSelectActivity addImages(ImagePreviewActivity preview) {
        preview.findViewById(R.id.llAddImage).performClick();
        // isBreak is set as soon as the add-images control opens the picker.
        assertTrue(AppController.getContext().isBreak);
        return next(ImageSelectActivity.class);
    }

    private void done(ImagePreviewActivity preview, ImageSelectActivity picker) {
        picker.findViewById(R.id.btnDone).performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's result to the preview as Android would; picker.getIntent() is the
        // intent the preview started it with.
        shadowOf(preview).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), null);
    }

    @Test
    public void addingPhotosRestartsTheFramesOnlyWhenEarlierOnesChange() throws Exception {
        ImagePreviewActivity preview = preview(3);
        makeFrames(app);
        ImageSelectActivity picker = addImages(preview);
        // The flag makes done return RESULT_OK instead of opening another preview.
        assertTrue(picker.getIntent().getBooleanExtra("extra_from_preview", false));
        // This picker opens on its first album, Camera, so cell 0 is photo0, appended after
        // photo3.
        tap(picker, 0);
        done(preview, picker);
        // A photo was only added at the end, so the running frame work is kept: isBreak is cleared
        // and no service is stopped. The fourth photo adds a third gap, giving 90 frames.
        assertFalse(AppController.getContext().isBreak);
        assertNull(shadowOf(app).getNextStoppedService());
        makeFrames(app);
        assertEquals(90, AppController.videoImages.size());
        assertEquals(90, ((SeekBar) preview.findViewById(R.id.mSeekBarPLay)).getMax());

        picker = addImages(preview);
        // Removing photo1 straight from the shared list changes an earlier image; tapping cell 0
        // then adds photo0 a second time.
        AppController.getContext().getSelectedImages().remove(0);
        tap(picker, 0);
        done(preview, picker);
        assertTrue(AppController.getContext().isBreak);
        // A changed earlier image stops the frame service, and no new start is recorded straight
        // away.
        assertEquals(ImageCreatorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).peekNextStartedService());
        // After a second of looper time isBreak is cleared and a new service start has been
        // recorded, which makeFrames then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(AppController.getContext().isBreak);
        makeFrames(app);
        // Four images, with photo0 twice, give three gaps and again 90 frames.
        assertEquals(Arrays.asList("photo2.png", "photo3.png", "photo0.png", "photo0.png"), selected());
        assertEquals(90, AppController.videoImages.size());
    }
}
