/*
 * Shows the user's saved videos from the "Videos" directory in a grid where every seventh item
 * spans the full width, and offers buttons that open the video-status and ringtone creation
 * screens. onCreate first starts an AdMob interstitial and a Facebook native ad. It then wires the
 * views, builds the grid and the adapter over the shared list, and finally calls videoData.
 * videoData walks the directory through findVideos into videoList, turns each path into a
 * VideoDetails in list, reverses the list and only then attaches the adapter. Tapping a grid item
 * opens VideoPlayerActivity with that entry's file path.
 */
package com.taldarel.dailystatus.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.taldarel.dailystatus.Activity.RingtonePackageData.RingtoneCreationActivity;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.Model.VideoDetails;
import com.taldarel.dailystatus.ParticleNew.Adapter.ParticleNewVideoAdapter;
import com.taldarel.dailystatus.R;
import com.taldarel.dailystatus.VidePackgData.VideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyCreationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Same object as this, kept so the anonymous listeners can pass it as a Context.
     */
    private Activity activity;
    private Button btnParticle,btnVideoStatus,btnRingtone;
    private LinearLayout llEmpty,nativeAdContainer;
    private RecyclerView rvVideoData;
    private GridLayoutManager gridLayoutManager;
    private ParticleNewVideoAdapter videoAdapter;
    /**
     * videoList holds raw .mp4 paths from findVideos, and list holds the VideoDetails the adapter
     * is given. Neither is cleared, so a second videoData call would append duplicates.
     */
    private ArrayList<String> videoList = new ArrayList<>();
    private ArrayList<VideoDetails> list = new ArrayList<>();
    /**
     * Reused by both navigating cases in onClick.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        activity = this;

        Methods.toolbar(activity,getResources().getString(R.string.myCreation));
        // Runs before the views are set up; the interstitial appears whenever its load completes.
        AdmobInterstitial();

        // Any exception while creating or loading the native ad is caught here, so a failed ad
        // setup does not stop the button and grid setup below.
        try {
            nativeAdContainer = findViewById(R.id.nativeAdContainer);

            final NativeAd nativeAd = new NativeAd(this, getResources().getString(R.string.facebookNativeAd));
            nativeAd.setAdListener(new NativeAdListener() {

                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                    // Renders the loaded ad with the SDK's template and adds it at full width and
                    // a fixed height of 800, which LayoutParams reads as pixels.
                    final View view = NativeAdView.render(activity, nativeAd);
                    nativeAdContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 800));

                }

                @Override
                public void onAdClicked(Ad ad) {


                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            // Request an ad
            nativeAd.loadAd();
        }catch (Exception e){}

        btnParticle = findViewById(R.id.btnParticle);
        btnVideoStatus = findViewById(R.id.btnVideoStatus);
        btnRingtone = findViewById(R.id.btnRingtone);
        llEmpty = findViewById(R.id.llEmpty);
        rvVideoData = findViewById(R.id.rvVideoData);

        btnParticle.setOnClickListener(this);
        btnVideoStatus.setOnClickListener(this);
        btnRingtone.setOnClickListener(this);

        // Eight spans per row let an item take half (4) or all (8) of the width.
        gridLayoutManager = new GridLayoutManager(activity,8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Each run of seven positions gives three rows of two items and then one
                // full-width item. Positions 0–5 take 4 spans each, 6 takes 8, 7–12 pair up again
                // and 13 is full width.
                if (position%7==6) return 8;
                else return 4;
            }
        });

        rvVideoData.setLayoutManager(gridLayoutManager);

        // The adapter gets the same list object that videoData later fills, so entries must be
        // added to this object rather than to a new list.
        videoAdapter = new ParticleNewVideoAdapter(activity, list, new ParticleNewVideoAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                    Intent intent = new Intent(activity, VideoPlayerActivity.class);
                    // list.get(position) reads the reversed list, the same object handed to the
                    // adapter; the extra carries a local file path found by findVideos.
                    intent.putExtra("videoPath",list.get(position).getVideoUrl());
                    startActivity(intent);

            }
        });

        videoData();
    }

    /**
     * Loads an interstitial and shows it as soon as loading finishes, so it appears over this
     * screen without any user action. A failed load ends in the empty callback, and setup
     * exceptions are only printed.
     */
    public void AdmobInterstitial(){
        try{
            final InterstitialAd mInterstitialAdmob = new InterstitialAd(this);
            mInterstitialAdmob.setAdUnitId(getResources().getString(R.string.admobInterstitialAd));
            AdRequest request = new AdRequest.Builder().build();
            mInterstitialAdmob.loadAd(request);
            mInterstitialAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int error) {}
                @Override
                public void onAdClosed() {}
                @Override
                public void onAdOpened() {}
                @Override
                public void onAdLeftApplication() {}
                @Override
                public void onAdClicked() {}
                @Override
                public void onAdLoaded() {
                    mInterstitialAdmob.show();
                }
            });
        }catch (Exception e){
            System.out.println(""+e.toString());
        }
    }


    @Override
    public void onClick(View v) {

        // Each case highlights the tapped button (ic_button, white text) and resets the other two
        // (ic_button_null, black text). Only the video-status and ringtone cases also open another
        // screen; the particle case changes only the highlight.
        switch (v.getId()){

            case R.id.btnParticle:
                btnParticle.setBackground(getResources().getDrawable(R.drawable.ic_button));
                btnVideoStatus.setBackground(getResources().getDrawable(R.drawable.ic_button_null));
                btnRingtone.setBackground(getResources().getDrawable(R.drawable.ic_button_null));

                btnParticle.setTextColor(getResources().getColor(R.color.white));
                btnVideoStatus.setTextColor(getResources().getColor(R.color.black));
                btnRingtone.setTextColor(getResources().getColor(R.color.black));
                break;


            case R.id.btnVideoStatus:
                btnParticle.setBackground(getResources().getDrawable(R.drawable.ic_button_null));
                btnVideoStatus.setBackground(getResources().getDrawable(R.drawable.ic_button));
                btnRingtone.setBackground(getResources().getDrawable(R.drawable.ic_button_null));

                btnParticle.setTextColor(getResources().getColor(R.color.black));
                btnVideoStatus.setTextColor(getResources().getColor(R.color.white));
                btnRingtone.setTextColor(getResources().getColor(R.color.black));
                intent = new Intent(activity,VideoStatusCreationActivity.class);
                startActivity(intent);

                break;

            case R.id.btnRingtone:
                btnParticle.setBackground(getResources().getDrawable(R.drawable.ic_button_null));
                btnVideoStatus.setBackground(getResources().getDrawable(R.drawable.ic_button_null));
                btnRingtone.setBackground(getResources().getDrawable(R.drawable.ic_button));

                btnParticle.setTextColor(getResources().getColor(R.color.black));
                btnVideoStatus.setTextColor(getResources().getColor(R.color.black));
                btnRingtone.setTextColor(getResources().getColor(R.color.white));
                intent = new Intent(activity,RingtoneCreationActivity.class);
                startActivity(intent);

                break;
        }


    }

    /**
     * Collects every .mp4 under the Videos directory into list, one VideoDetails per path. The
     * name comes from getFileNameFromPath, and the path is reused as thumb, video and webm URL. An
     * exception is printed and keeps whatever was added before it.
     */
    public void videoData(){

        try {

            File downloadDirectory = new File(Methods.getDirectory("Videos"));
            findVideos(downloadDirectory, videoList);

            for (int i = 0; i<videoList.size();i++){

                String videoUrl = videoList.get(i);
                VideoDetails videoDetails = new VideoDetails();
                videoDetails.setName(getFileNameFromPath(videoUrl));
                videoDetails.setThumbUrl(videoUrl);
                videoDetails.setVideoUrl(videoUrl);
                videoDetails.setWebmUrl(videoUrl);
                list.add(videoDetails);

            }

            // Reversing flips the order in which findVideos met the files; the adapter is attached
            // only after list is complete.
            Collections.reverse(list);
            rvVideoData.setAdapter(videoAdapter);

            // With no files found, the empty-state layout replaces the grid.
            if (list.size()==0){
                llEmpty.setVisibility(View.VISIBLE);
                rvVideoData.setVisibility(View.GONE);
            }

        }catch (Exception e){
            System.out.println("HHH..."+e.toString());
        }

    }


    /**
     * Depth-first walk that appends the absolute path of each file whose path contains ".mp4",
     * recursing into a subfolder before going on with its siblings. listFiles returns null for a
     * missing or unreadable folder, and the loop then throws NullPointerException. The catch
     * absorbs it, so that folder adds nothing while outer levels keep their own loops running.
     */
    void findVideos(File folder, ArrayList<String> videoList) {

        try{
            for (File file : folder.listFiles()) {
                if (file.isDirectory()){
                    findVideos(file,videoList);
                }else {
                    if (file.getAbsolutePath().contains(".mp4")){
                        videoList.add(file.getAbsolutePath());
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Strips the directory and the last extension: "/x/Videos/clip.final.mp4" gives "clip.final".
     * A name with no dot, or whose only dot is first (".mp4", index 0), is returned whole.
     */
    public String getFileNameFromPath(String path){

        String mainName = path.substring(path.lastIndexOf("/") + 1);
        int index = mainName.lastIndexOf(".");
        String fileName = index > 0 ? mainName.substring(0, index) : mainName;

        return fileName;
    }

}
