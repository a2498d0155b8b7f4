/*
 * An Application subclass whose instance is published through getContext in onCreate, before any
 * activity runs; onCreate also points Methods.rootDir at a "DailyStatus" folder in the app's
 * external files directory. It holds the status maker's shared state in static and instance
 * fields. That state includes the album index that loadAlbums builds from the media store, the
 * picked images with their per-image pick counts, the music, the frame list, and a theme name
 * persisted in the "settings" preferences.
 */
package com.taldarel.dailystatus.CommonData;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import com.taldarel.dailystatus.CommonData.ImageCreator.ImageData;
import com.taldarel.dailystatus.CommonData.ImageCreator.MusicData;
import com.taldarel.dailystatus.CommonData.ImageCreator.THEMES;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The application: the store the status maker's screens share (the device's images by album, the
 * picked images, the theme, the music and the generated frames).
 */
public class AppController extends Application {

    /**
     * Set only in onCreate; getContext returns null before then.
     */
    private static AppController instance;

    /** Paths of the generated frames, in order, as ImageCreatorService writes them. */
    public static ArrayList<String> videoImages = new ArrayList<>();
    /** The downloaded template: the preview's overlay and sound. */
    public static String videoPath;
    /** A song picked in SongSelectActivity, "" when none. */
    public static String audioPath = "";
    public static boolean isDownloaded;
    public static VideoType videoType;

    /**
     * ImageCreatorService checks this before every frame, and setting it to true ends that run at
     * the next frame.
     */
    public boolean isBreak = false;
    public boolean isEditModeEnable = false;
    public int min_pos = Integer.MAX_VALUE;
    /**
     * The first enum constant by default; this is separate from the theme name stored in
     * preferences by setCurrentTheme.
     */
    public THEMES selectedTheme = THEMES.values()[0];

    private final HashMap<String, ArrayList<ImageData>> allAlbum = new HashMap<>();
    private final ArrayList<String> folderIds = new ArrayList<>();
    private final ArrayList<String> folderNames = new ArrayList<>();
    private String selectedFolderId = "";
    private final ArrayList<ImageData> selectedImages = new ArrayList<>();
    private MusicData musicData;

    public static AppController getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Application.onCreate runs before any activity is created, so this path is already set
        // when the screens run.
        Methods.rootDir = new File(getExternalFilesDir(null), "DailyStatus").getAbsolutePath();
    }

    public String getCurrentTheme() {
        // When nothing is stored, this defaults to the first THEMES constant's name;
        // ImageCreatorService compares against it before each frame to detect a theme change.
        return getSharedPreferences("settings", MODE_PRIVATE).getString("current_theme", THEMES.values()[0].toString());
    }

    public void setCurrentTheme(String theme) {
        getSharedPreferences("settings", MODE_PRIVATE).edit().putString("current_theme", theme).apply();
    }

    /** Seconds each image is on screen. */
    public float getSecond() {
        // A fixed 2 seconds; with 30 frames per gap this is what gives VideoCreatorActivity its 15
        // fps.
        return 2;
    }

    public MusicData getMusicData() {
        return musicData;
    }

    public void setMusicData(MusicData musicData) {
        this.musicData = musicData;
    }

    public ArrayList<ImageData> getSelectedImages() {
        // Returns the live list rather than a copy, so holders see later changes;
        // ImageCreatorService copies it for that reason.
        return selectedImages;
    }

    public void addSelectedImage(ImageData imageData) {
        // The same ImageData may be added more than once: picking one photo twice gives two list
        // entries and an imageCount of 2.
        selectedImages.add(imageData);
        imageData.imageCount++;
    }

    public void clearAllSelection() {
        for (ImageData imageData : selectedImages) {
            // Counts are reset before clearing because the ImageData objects live on in allAlbum
            // and would otherwise keep stale counts.
            imageData.imageCount = 0;
        }
        selectedImages.clear();
    }

    /** Reads the device's images from the media store once, grouped by album, newest first. */
    public void loadAlbums() {
        // Once the map has been filled, later calls reuse it; a device with no images leaves it
        // empty, so the query runs again on the next call.
        if (!allAlbum.isEmpty()) {
            return;
        }
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Column indexes follow the projection order: 0 is DATA, 1 is BUCKET_ID, 2 is
            // BUCKET_DISPLAY_NAME.
            String folderId = cursor.getString(1);
            ArrayList<ImageData> album = allAlbum.get(folderId);
            // The first row of a new bucket registers the album, so folderIds and folderNames stay
            // index-aligned, ordered by each album's newest image.
            if (album == null) {
                album = new ArrayList<>();
                allAlbum.put(folderId, album);
                folderIds.add(folderId);
                folderNames.add(cursor.getString(2));
            }
            ImageData imageData = new ImageData();
            imageData.imagePath = cursor.getString(0);
            album.add(imageData);
        }
        cursor.close();
        if (!folderIds.isEmpty()) {
            // Given the DESC sort, the default selection is the album holding the most recently
            // modified image.
            selectedFolderId = folderIds.get(0);
        }
    }

    public ArrayList<String> getFolderIds() {
        return folderIds;
    }

    public ArrayList<String> getFolderNames() {
        return folderNames;
    }

    public ArrayList<ImageData> getImageByAlbum(String folderId) {
        ArrayList<ImageData> album = allAlbum.get(folderId);
        // An unknown id gives a fresh empty list, so anything added to it is not stored.
        return album == null ? new ArrayList<ImageData>() : album;
    }

    public String getSelectedFolderId() {
        return selectedFolderId;
    }

    public void setSelectedFolderId(String folderId) {
        selectedFolderId = folderId;
    }
}
