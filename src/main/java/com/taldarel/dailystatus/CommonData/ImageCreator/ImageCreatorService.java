package com.taldarel.dailystatus.CommonData.ImageCreator;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.taldarel.dailystatus.CommonData.AppController;
import com.taldarel.dailystatus.CommonData.Methods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Renders the "selected_theme" transition between each two picked images, 30 frames a gap, into
 * the ".Images" folder, and lists each frame in AppController.videoImages as it is written.
 */
public class ImageCreatorService extends IntentService {

    /**
     * A portrait 360 x 640 size for every image and transition frame.
     */
    public static final int VIDEO_WIDTH = 360;
    public static final int VIDEO_HEIGHT = 640;
    public static final int FRAMES_PER_GAP = 30;

    /** False while frames are being made, true once a run has ended. */
    public static boolean isImageComplate = false;

    public ImageCreatorService() {
        super("ImageCreatorService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cleared on the main thread when the start is requested, so the flag is false from the
        // moment the run is queued.
        isImageComplate = false;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppController application = AppController.getContext();
        String themeName = intent.getStringExtra("selected_theme");
        // The extra must name a THEMES constant.
        THEMES theme = THEMES.valueOf(themeName);
        // The selection is copied: the preview clears it when it hands over to the video creator.
        ArrayList<ImageData> images = new ArrayList<>(application.getSelectedImages());
        String dir = Methods.getDirectory(".Images");
        try {
            int index = 0;
            // With fewer than two images no frame is made and the run ends at once.
            Bitmap from = images.isEmpty() ? null : loadImage(images.get(0).imagePath);
            // n images give (n - 1) * 30 frames: 4 images make 90, which is six seconds at 15 fps.
            for (int i = 1; i < images.size(); i++) {
                Bitmap to = loadImage(images.get(i).imagePath);
                for (int j = 0; j < FRAMES_PER_GAP; j++) {
                    // Stops when the preview breaks the run or another theme is chosen.
                    if (application.isBreak || !themeName.equals(application.getCurrentTheme())) {
                        return;
                    }
                    Bitmap frame = Bitmap.createBitmap(VIDEO_WIDTH, VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
                    // Progress runs from 0 to 29/30. The next gap's first frame, at 0, shows this
                    // gap's target.
                    theme.drawFrame(new Canvas(frame), from, to, (float) j / FRAMES_PER_GAP);
                    // Zero-padded names run from frame_00000.jpg and are numbered across gaps, so
                    // a new run writes over the old files.
                    File file = new File(dir, String.format(Locale.US, "frame_%05d.jpg", index));
                    try (OutputStream out = new FileOutputStream(file)) {
                        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    frame.recycle();
                    // A run over frames already listed (the preview starts it again on play)
                    // rewrites them in place rather than listing them twice.
                    if (index < AppController.videoImages.size()) {
                        AppController.videoImages.set(index, file.getAbsolutePath());
                    } else {
                        AppController.videoImages.add(file.getAbsolutePath());
                    }
                    index++;
                }
                from = to;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Set even when the run is broken off or fails, so a waiting screen isn't kept
            // waiting.
            isImageComplate = true;
        }
    }

    /** The image fitted into the video's size, centred on black. */
    private Bitmap loadImage(String path) {
        Bitmap frame = Bitmap.createBitmap(VIDEO_WIDTH, VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Decodes at a whole-number reduction that keeps at least one side no smaller than the
        // video's: 1440 x 2560 gives min(4, 4) = 4, i.e. 360 x 640.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / VIDEO_WIDTH, options.outHeight / VIDEO_HEIGHT));
        options.inJustDecodeBounds = false;
        Bitmap image = BitmapFactory.decodeFile(path, options);
        // An image that can't be decoded leaves a black frame.
        if (image != null) {
            // The image is fitted inside without cropping: 1080 x 1080 scales by 1/3 to 360 x 360
            // and sits from y 140 to 500.
            float scale = Math.min((float) VIDEO_WIDTH / image.getWidth(), (float) VIDEO_HEIGHT / image.getHeight());
            float width = image.getWidth() * scale;
            float height = image.getHeight() * scale;
            RectF dst = new RectF((VIDEO_WIDTH - width) / 2, (VIDEO_HEIGHT - height) / 2, (VIDEO_WIDTH + width) / 2, (VIDEO_HEIGHT + height) / 2);
            canvas.drawBitmap(image, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
            image.recycle();
        }
        return frame;
    }
}
