/*
 * Previews a slideshow video before it is saved. ImageCreatorService renders frames into the
 * shared AppController.videoImages list, and a Handler loop run by the inner LockRunnable shows
 * those frames one at a time in an ImageView. Meanwhile a looping MediaPlayer plays the track and
 * an AlphaMovieView plays the overlay video muted. The seek bar has 30 steps per selected image,
 * and its secondary progress follows how many frames are rendered, so playback and drags stop at
 * what the service has produced. Adding images, choosing a song or saving go through other
 * activities; onActivityResult then either restarts rendering or resets the preview through
 * setTheme.
 */
package com.taldarel.dailystatus.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alphamovie.lib.AlphaMovieView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.taldarel.dailystatus.Activity.RingtonePackageData.SongSelectActivity;
import com.taldarel.dailystatus.CommonData.AppController;
import com.taldarel.dailystatus.CommonData.ImageCreator.ImageCreatorService;
import com.taldarel.dailystatus.CommonData.ImageCreator.ImageData;
import com.taldarel.dailystatus.CommonData.ImageCreator.MusicData;
import com.taldarel.dailystatus.CommonData.ImageCreator.ThemeAdapter;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.ImageSelectePackgeData.ImageSelectActivity;
import com.taldarel.dailystatus.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImagePreviewActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private AppController application;
    private ArrayList<ImageData> arrayList;
    private Activity activity;
    private View llViewLoader;
    private ImageView mPreviewImageView;
    private Handler handler = new Handler();
    private AlphaMovieView alphaMovieView;
    private RecyclerView mRecyclerViewThemes;
    private RecyclerView mRecyclerViewEffect;
    private SeekBar mSeekBarPLay;
    private TextView tvEndTime;
    private TextView tvCancel2;
    private TextView tvCancel3;
    private TextView tvTime;
    LayoutInflater inflater;
    private RequestManager glide;
    /**
     * Current seek step, not a list index: it runs from 0 to (images - 1) * 30 and is wrapped by
     * the rendered frame count only when a frame is loaded.
     */
    int imageIndex = 0;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, displayImage leaves
     * the bar's progress to the user's drag.
     */
    boolean isFromTouch = false;
    private View ivPlayPause;
    private BottomSheetBehavior<View> behavior;
    private MediaPlayer mPlayer;
    private String myAudioPath;
    private ThemeAdapter themeAdapter;
    private LinearLayout llAddImage;
    private LinearLayout llTheme;
    private LinearLayout llAddSong;
    private LinearLayout llSave;
    /**
     * Copy of the selection taken before the image picker opens, compared with the returned
     * selection in isNeedRestart.
     */
    ArrayList<ImageData> lastData = new ArrayList<>();
    private LockRunnable lockRunnable = new LockRunnable();
    /**
     * Seconds each image is shown, read from the application in init; it sets the tick delay, both
     * time labels and the music seek position.
     */
    private float seconds = 2;

    private AdView mAdView;
    /**
     * Makes the two interstitials take turns: opening the theme sheet shows the com.facebook.ads
     * one and clears the flag, and returning from song selection shows the AdMob one and sets it
     * again.
     */
    boolean fbAdmob = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Old frames are cleared and isBreak reset before the service starts, so the new run fills
        // an empty list for the current theme.
        application = AppController.getContext();
        application.videoImages.clear();
        application.isBreak = false;
        Intent imageIntent = new Intent(getApplicationContext(), ImageCreatorService.class);
        imageIntent.putExtra("selected_theme", application.getCurrentTheme());
        startService(imageIntent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        activity = this;

        Methods.toolbar(activity, getResources().getString(R.string.imagePreview));

        // The audio source starts as the overlay video's path; audioPath is emptied so that a
        // non-empty value after song selection means a new track was picked.
        myAudioPath = AppController.videoPath;
        AppController.audioPath = "";

        facebookInterstitialAds();

        /* ADMOB */
        admobBanner();

        // The screen stays on while the preview plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Order matters: init uses the views found by bindView, and setTheme at the end of init
        // starts the playback loop.
        bindView();
        init();
        addListner();
    }

    private void facebookInterstitialAds() {
        // The ad is shown as soon as it loads, from onAdLoaded.
        final com.facebook.ads.InterstitialAd interstitialAdFB = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.facebookInterstitialAd));
        // Set a listener to get notified on changes or when the user interact with the ad.
        interstitialAdFB.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                interstitialAdFB.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback

            }
        });
        interstitialAdFB.loadAd();
    }

    private void admobBanner() {
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void bindView() {
        llViewLoader = findViewById(R.id.llViewLoader);
        mPreviewImageView = findViewById(R.id.mPreviewImageView);
        mSeekBarPLay = findViewById(R.id.mSeekBarPLay);
        tvEndTime = findViewById(R.id.tvEndTime);
        tvTime = findViewById(R.id.tvTime);
        ivPlayPause = findViewById(R.id.ivPlayPause);
        mRecyclerViewThemes = findViewById(R.id.mRecyclerViewThemes);
        mRecyclerViewEffect = findViewById(R.id.mRecyclerViewEffect);
        tvCancel2 = findViewById(R.id.tvCancel2);
        tvCancel3 = findViewById(R.id.tvCancel3);
        llAddImage = findViewById(R.id.llAddImage);
        llTheme = findViewById(R.id.llTheme);
        llAddSong = findViewById(R.id.llAddSong);
        llSave = findViewById(R.id.llSave);
        alphaMovieView = findViewById(R.id.alphaMovieView);

        llAddImage.setOnClickListener(this);
        llTheme.setOnClickListener(this);
        llAddSong.setOnClickListener(this);
        llSave.setOnClickListener(this);
        try {
            // The overlay video is muted because the separate MediaPlayer supplies the sound; any
            // failure is printed and setup continues.
            alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
            alphaMovieView.getMediaPlayer().setVolume(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void init() {
        seconds = application.getSecond();
        inflater = LayoutInflater.from(this);
        glide = Glide.with(this);
        application = AppController.getContext();
        arrayList = application.getSelectedImages();
        // Example: 5 selected images at 2 seconds each give a seek bar max of (5 - 1) * 30 = 120
        // and an end time of (5 - 1) * 2 = 8 seconds, shown as 00:08.
        mSeekBarPLay.setMax((arrayList.size() - 1) * 30);

        int total = (int) ((arrayList.size() - 1) * seconds);
        tvEndTime.setText(String.format("%02d:%02d", total / 60, total % 60));

        setAdapter();
        // The first selected image stands in the preview until rendered frames arrive.
        glide.load(application.getSelectedImages().get(0).imagePath).into(mPreviewImageView);

        // Both bottom sheets start hidden; the theme sheet is opened from onClick.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet2));
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        BottomSheetBehavior behavior2 = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
        behavior2.setState(BottomSheetBehavior.STATE_HIDDEN);

        // setTheme loads the music off the main thread and then starts the loop.
        setTheme();
        tvCancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet2));
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        tvCancel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetBehavior behavior2 = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                behavior2.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
    }

    private void setAdapter() {
        // The effect list gets a layout manager and animator here but no adapter.
        themeAdapter = new ThemeAdapter(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewThemes.setLayoutManager(mLayoutManager);
        mRecyclerViewThemes.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewThemes.setAdapter(themeAdapter);
        LinearLayoutManager mLayoutEffect = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewEffect.setLayoutManager(mLayoutEffect);
        mRecyclerViewEffect.setItemAnimator(new DefaultItemAnimator());
    }

    private void addListner() {
        findViewById(R.id.video_clicker).setOnClickListener(this);
        mSeekBarPLay.setOnSeekBarChangeListener(this);
    }

    /**
     * Displays/ Shows view
     */
    private synchronized void displayImage() {
        // Each call shows at most one rendered frame and advances one step. Reaching the seek bar
        // max rewinds to 0 and stops the loop, so playback ends after one pass.
        try {
            if (imageIndex >= mSeekBarPLay.getMax()) {
                imageIndex = 0;
                lockRunnable.stop();
            } else {
                // The loader stays up until a step past 0 is reached. Hiding it is also where
                // music first starts, because playMusic does nothing while the loader is visible.
                if (imageIndex > 0 && llViewLoader.getVisibility() == View.VISIBLE) {
                    llViewLoader.setVisibility(View.GONE);
                    if (mPlayer != null && !mPlayer.isPlaying())
                        mPlayer.start();
                }

                // Secondary progress is the number of frames the service has rendered so far.
                mSeekBarPLay.setSecondaryProgress(application.videoImages.size());

                // A frame is shown only when the current step is already rendered; otherwise the
                // tick does nothing and the loop waits. Example: progress 40 with 35 frames
                // rendered shows nothing this tick.
                if (mSeekBarPLay.getProgress() < mSeekBarPLay.getSecondaryProgress()) {
                    // Wraps the step into the frame list, e.g. step 45 with 40 frames loads frame
                    // 5.
                    imageIndex %= application.videoImages.size();
                    // The signature includes the current time, so the cache key changes between
                    // loads and a frame file rewritten under the same path is fetched again.
                    glide.asBitmap().load(AppController.getContext().videoImages.get(imageIndex)).apply(new RequestOptions().signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0)).diskCacheStrategy(DiskCacheStrategy.DATA)).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            mPreviewImageView.setImageBitmap(resource);
                        }
                    });

                    imageIndex++;
                    if (!this.isFromTouch) {
                        mSeekBarPLay.setProgress(imageIndex);
                    }
                    // Example: step 45 at 2 seconds per image gives 45 / 30 * 2 = 3 seconds, shown
                    // as 00:03.
                    int total = (int) (imageIndex / 30f * seconds);
                    int min = total / 60;
                    int sec = total % 60;
                    tvTime.setText(String.format("%02d:%02d", min, sec));

                    int endTotal = (int) ((arrayList.size() - 1) * seconds);
                    tvEndTime.setText(String.format("%02d:%02d", endTotal / 60, endTotal % 60));

                }
            }
        } catch (Exception e) {
            // A failed lookup or load is swallowed, and a new RequestManager is taken for the next
            // tick.
            glide = Glide.with(this);
        }
    }

    /**
     * Dialog button handler that closes the activity.
     */
    class FinishOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llAddImage:
                // The current selection is copied to lastData and isBreak set before the picker
                // opens, so onActivityResult can tell whether the rendered frames still fit the
                // selection.
                llViewLoader.setVisibility(View.GONE);
                application.isBreak = true;
                application.isEditModeEnable = true;
                lastData.clear();
                lastData.addAll(arrayList);
                Intent imgaddIntent = new Intent(this, ImageSelectActivity.class);
                imgaddIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                imgaddIntent.putExtra("extra_from_preview", true);
                startActivityForResult(imgaddIntent, 102);
                break;
            case R.id.llTheme:
                // Only the first theme open after each song change shows this interstitial.
                if (fbAdmob) {
                    fbAdmob = false;
                    facebookInterstitialAds();
                }
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet2));
                // Expanding the theme sheet pauses playback; collapsing it does not resume it.
                behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View view, int newState) {
                        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                            if (!lockRunnable.isPause()) {
                                lockRunnable.pause();
                            }
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View view, float v) {

                    }
                });
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.llAddSong:

                // A new song can be picked only when the MainActivity flag is set; otherwise a
                // toast explains why.
                if (MainActivity.intChkedSpectrumLyrical){
                    Intent intent = new Intent(this, SongSelectActivity.class);
                    startActivityForResult(intent, 27);
                }else{
                    Toast.makeText(activity, "Only Used For Spectrum Video to Maker In Changed Song.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.llSave:
                // Saving stops the loop, clears the selection and moves on to
                // VideoCreatorActivity.
                loadProgress();
                break;
            case R.id.video_clicker:
                // Tapping the video toggles between play and pause.
                if (lockRunnable.isPause()) {
                    lockRunnable.play();
                } else {
                    lockRunnable.pause();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the handler loop, the music and the overlay while the screen is hidden.
        lockRunnable.pause();
    }

    @Override
    protected void onDestroy() {
        // The music player goes with the screen.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    private void loadProgress() {
        // The pending tick is removed before the selection is cleared and the screen finishes, so
        // no further frame is drawn.
        handler.removeCallbacks(lockRunnable);
        application.clearAllSelection();
        startActivity(new Intent(this, VideoCreatorActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Edit mode ends on any result, whatever the request.
        application.isEditModeEnable = false;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 102:
                    // Images were removed or replaced, so the frames already rendered no longer
                    // fit and rendering starts over.
                    if (isNeedRestart()) {
                        stopService(new Intent(getApplicationContext(), ImageCreatorService.class));
                        lockRunnable.stop();
                        // Clearing the frames and starting a new service run are posted one second
                        // after stopService instead of run at once; min_pos is set to
                        // Integer.MAX_VALUE before each start.
                        mSeekBarPLay.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                application.isBreak = false;
                                application.videoImages.clear();
                                application.min_pos = Integer.MAX_VALUE;
                                Intent imageIntent = new Intent(getApplicationContext(), ImageCreatorService.class);
                                imageIntent.putExtra("selected_theme", application.getCurrentTheme());
                                startService(imageIntent);
                            }
                        }, 1000);
                        // The seek bar max and end time follow the new selection, and the return
                        // skips the branch below.
                        int total = (int) ((application.getSelectedImages().size() - 1) * seconds);
                        arrayList = application.getSelectedImages();
                        mSeekBarPLay.setMax(((application.getSelectedImages().size() - 1) * 30));
                        tvEndTime.setText(String.format("%02d:%02d", total / 60, total % 60));
                        return;
                    }
                    // Only appended images reach here. If the service has already finished, it is
                    // started again and playback rewinds so the new images get frames.
                    if (ImageCreatorService.isImageComplate) {
                        application.isBreak = false;
                        application.videoImages.clear();
                        application.min_pos = Integer.MAX_VALUE;
                        Intent imageIntent = new Intent(getApplicationContext(), ImageCreatorService.class);
                        imageIntent.putExtra("selected_theme", application.getCurrentTheme());
                        startService(imageIntent);
                        imageIndex = 0;
                        mSeekBarPLay.setProgress(0);
                    }
                    int total = (int) ((application.getSelectedImages().size() - 1) * seconds);
                    arrayList = application.getSelectedImages();
                    mSeekBarPLay.setMax(((application.getSelectedImages().size() - 1) * 30));
                    tvEndTime.setText(String.format("%02d:%02d", total / 60, total % 60));
                    break;
            }
        } else if (requestCode == 27) {
            // Returning from song selection: use the chosen audio, if any, and restart the preview
            try {
                // An empty audioPath means no track was picked, since onCreate emptied it; the old
                // path is then kept. This branch runs only when the result is not RESULT_OK, as it
                // is the else of that check.
                if (!AppController.audioPath.equals("")) {
                    myAudioPath = AppController.audioPath;
                }

                if (!fbAdmob) {
                    fbAdmob = true;
                    AdmobInterstitial();
                }

                // reset drops all frames and restarts rendering and playback with the current
                // audio path.
                reset();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads an AdMob interstitial and shows it once loaded; the listener is attached after loadAd,
     * and any exception is printed.
     */
    public void AdmobInterstitial() {
        try {
            final com.google.android.gms.ads.InterstitialAd mInterstitialAdmob = new com.google.android.gms.ads.InterstitialAd(this);
            mInterstitialAdmob.setAdUnitId(getResources().getString(R.string.admobInterstitialAd));
            AdRequest adIRequest = new AdRequest.Builder().build();
            mInterstitialAdmob.loadAd(adIRequest);

            mInterstitialAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAdmob.show();
                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            });
        } catch (Exception e) {
            System.out.println("" + e.toString());
        }
    }

    private boolean isNeedRestart() {
        // A smaller selection, or a changed path at any earlier position, needs a restart.
        // Examples: [a, b] becoming [a, b, c] returns false; becoming [a, c] returns true at index
        // 1; becoming [a] returns true by size.
        if (lastData.size() > application.getSelectedImages().size()) {
            application.isBreak = true;
            Log.e("isNeedRestart", "isNeedRestart size");
            return true;
        }
        for (int i = 0; i < lastData.size(); i++) {
            if (!lastData.get(i).imagePath.equals(application.getSelectedImages().get(i).imagePath)) {
                application.isBreak = true;
                return true;
            }
        }
        return false;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change, including the loop's own setProgress, moves imageIndex to the bar's value;
        // only user drags also redraw the frame and seek the music.
        imageIndex = progress;
        if (isFromTouch) {
            // A drag is held back to the rendered frame count. Example: dragging to 90 with 60
            // frames rendered snaps back to 60.
            mSeekBarPLay.setProgress(Math.min(progress, seekBar.getSecondaryProgress()));
            displayImage();
            seekMediaPlayer();
        }
    }

    private void seekMediaPlayer() {
        if (mPlayer != null) {
            try {
                // Example: step 45 at 2 seconds per image gives 3000 ms; with a 2500 ms track the
                // looping music seeks to 500 ms.
                int pos = (int) ((((imageIndex / 30f) * seconds) * 1000)) % mPlayer.getDuration();
                mPlayer.seekTo(pos);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isFromTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isFromTouch = false;
    }


    /**
     * Called after a new song is chosen: drops every rendered frame, stops the loop and restarts
     * rendering and playback through setTheme.
     */
    public void reset() {
        try {
            application.isBreak = false;
            application.videoImages.clear();
            handler.removeCallbacks(lockRunnable);
            lockRunnable.stop();
            Glide.get(this).clearMemory();

            new Thread() {
                @Override
                public void run() {
                    // Glide's disk cache must be cleared off the main thread, hence the separate
                    // thread; memory was cleared above on the main thread.
                    Glide.get(ImagePreviewActivity.this).clearDiskCache();
                }
            }.start();

            // Frame files left in the .Images directory are deleted as well.
            File dir = new File(Methods.getDirectory(".Images"));
            if (dir.isDirectory()) {
                String[] kids = dir.list();
                for (int i = 0; i < kids.length; i++) {
                    new File(dir, kids[i]).delete();
                }
            }
            glide = Glide.with(this);
            // The loader is shown again so music waits until new frames are displayed.
            llViewLoader.setVisibility(View.VISIBLE);
            setTheme();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // behavior is set only when the theme sheet is first opened; while it is null or the sheet
        // is not expanded, Back clears the selection and leaves.
        if (behavior != null) {
            if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else {
                application.clearAllSelection();
                super.onBackPressed();
            }
        } else {
            application.clearAllSelection();
            super.onBackPressed();
        }

    }

    /**
     * Timer body for the preview: each run draws one step and posts itself again on handler after
     * Math.round(seconds * 50) ms, e.g. 100 ms at 2 seconds, unless paused. isPause is the flag
     * the play and pause toggles check.
     */
    class LockRunnable implements Runnable {
        ArrayList<ImageData> appList = new ArrayList<>();
        boolean isPause = false;

        void setAppList(ArrayList<ImageData> appList) {
            this.appList.clear();
            this.appList.addAll(appList);
        }

        @Override
        public void run() {
            displayImage();
            // When paused the runnable does not post itself again, which ends the loop until play
            // posts it anew.
            if (!isPause) {
                handler.postDelayed(lockRunnable, Math.round(seconds * 50f));
            }
        }

        public boolean isPause() {
            return isPause;
        }

        public void play() {
            isPause = false;
            playMusic();
            try {
                alphaMovieView.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A tick still queued from before a pause is dropped, so only one loop runs; callers
            // also check isPause() first.
            handler.removeCallbacks(lockRunnable);
            handler.postDelayed(lockRunnable, Math.round(seconds * 50f));
            // The play icon fades out and is then made invisible.
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(500);
            fadeOut.setFillAfter(true);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ivPlayPause.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivPlayPause.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            ivPlayPause.startAnimation(fadeOut);
            application.isEditModeEnable = false;
            // If the service has already finished rendering, it is started again with the current
            // theme.
            if (ImageCreatorService.isImageComplate) {
                Intent imageIntent = new Intent(getApplicationContext(), ImageCreatorService.class);
                imageIntent.putExtra("selected_theme", application.getCurrentTheme());
                startService(imageIntent);
            }
        }

        public void pause() {
            isPause = true;
            pauseMusic();
            try {
                alphaMovieView.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The play icon fades in and stays visible, as fillAfter keeps the end state.
            Animation fadeOut = new AlphaAnimation(0, 1);
            fadeOut.setDuration(500);
            fadeOut.setFillAfter(true);
            ivPlayPause.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ivPlayPause.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        /**
         * Stop is a pause that also stops the overlay video, rewinds to step 0 and rebuilds the
         * music player.
         */
        public void stop() {
            pause();
            try {
                alphaMovieView.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageIndex = 0;
            if (mPlayer != null) {
                mPlayer.stop();
            }
            // A stopped MediaPlayer has to be prepared again before it can start, so a fresh
            // player is built here.
            reinitMusic();
            mSeekBarPLay.setProgress(imageIndex);
        }
    }

    public void setTheme() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The track is opened and prepared here to check that it loads; MusicData is
                    // stored in the application only when this succeeds.
                    final MediaPlayer mp = new MediaPlayer();
                    mp.setDataSource(myAudioPath);
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mp.prepare();
                    final MusicData musicData = new MusicData();
                    musicData.track_data = myAudioPath;
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            musicData.track_duration = player.getDuration();
                            player.stop();
                            player.release();
                        }
                    });
                    musicData.track_Title = "audio";
                    application.setMusicData(musicData);
                } catch (Exception e) {
                    System.out.println("audioErrr..." + e.toString());
                }

                // Runs even if loading failed, so playback resumes with whatever music data the
                // application already holds.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reinitMusic();
                        lockRunnable.play();
                    }
                });
            }
        }.start();
    }

    /**
     * Both onCreateView overrides pass straight through to the superclass.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * This replaces mPlayer, released, with a new looping player for the stored track. With no
     * music data, the old player is kept.
     */
    private void reinitMusic() {
        // Called from setTheme before playback starts and from LockRunnable.stop after the player
        // is stopped.
        MusicData musicData = application.getMusicData();
        if (musicData != null) {
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = MediaPlayer.create(this, Uri.parse(musicData.track_data));
            mPlayer.setLooping(true);
            try {
                mPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void playMusic() {
        // Music is held back while the loader is visible; displayImage starts it once the loader
        // is hidden.
        if (llViewLoader.getVisibility() != View.VISIBLE) {
            if (mPlayer != null) {
                if (!mPlayer.isPlaying()) {
                    mPlayer.start();
                }
            }
        }
    }

    private void pauseMusic() {
        // The player is paused only when it is playing.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }
    }
}
