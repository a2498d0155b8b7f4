/*
 * Entry screen for spectrum videos: it sets the shared video type to SPECTRUM, shows a banner ad,
 * lists the spectrum categories in a horizontal row and loads the videos of the first category
 * below them. Tapping a category does not reload this screen; it opens SpectrumVideoListActivity
 * with the category name in the "category" extra. particleVideoService fetches the first category,
 * fills the list with VideoDetails, shuffles it and attaches an adapter whose taps open
 * AllVideoPreviewActivity. Whenever ContinueScrollRecyclerView calls onLoadMore, a copy of the
 * list is appended so the feed keeps going.
 */
package com.taldarel.dailystatus.Activity.SpectrumPackagData;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.PRDownloader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.taldarel.dailystatus.Activity.Adapter.CategoryAdapter;
import com.taldarel.dailystatus.Activity.Adapter.ParticleHorizontalVideoAdapter;
import com.taldarel.dailystatus.Activity.AllVideoPreviewActivity;
import com.taldarel.dailystatus.Activity.LauncherActivity;
import com.taldarel.dailystatus.CommonData.AppController;
import com.taldarel.dailystatus.CommonData.ContinueScrollRecyclerView;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.CommonData.VideoType;
import com.taldarel.dailystatus.Model.VideoDetails;
import com.taldarel.dailystatus.R;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpectrumVideoActivity extends AppCompatActivity {

    private Activity activity;
    private RecyclerView rvCategory, rvVideoData;
    private CategoryAdapter categoryAdapter;
    private ParticleHorizontalVideoAdapter videoAdapter;
    private LinearLayoutManager categoryLayoutManager, listLayoutManager;
    /**
     * Rows shown by the video adapter and indexed by its click handler. onLoadMore grows it by
     * doubling, so the same items repeat.
     */
    private ArrayList<VideoDetails> list = new ArrayList<>();
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spectrum_video);

        activity = SpectrumVideoActivity.this;

        Methods.toolbar(activity, getResources().getString(R.string.spectrumVideo));

        admobBanner();

        // Written to static AppController state, which outlives this activity and is visible to
        // every other class.
        AppController.videoType = VideoType.SPECTRUM;

        rvCategory = findViewById(R.id.rvCategory);
        rvVideoData = findViewById(R.id.rvVideoData);

        categoryLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rvCategory.setLayoutManager(categoryLayoutManager);

        categoryAdapter = new CategoryAdapter(activity, LauncherActivity.listSpectrumCategory, new CategoryAdapter.CustomItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {

                // Server names may carry "%20" for spaces, and each one is turned back into a
                // space, so "New%20Year" is passed on as "New Year". The list screen then uses
                // this text both as the request parameter and as the JSON key.
                String catName = LauncherActivity.listSpectrumCategory.get(position).getName().replaceAll("%20", " ");

                Intent intent = new Intent(activity, SpectrumVideoListActivity.class);
                intent.putExtra("category", catName);
                startActivity(intent);
            }
        });
        rvCategory.setAdapter(categoryAdapter);

        //Set videos of the first category
        particleVideoService();
    }


    /**
     * Requests a banner for the layout's adView with a default AdRequest.
     */
    private void admobBanner() {
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Builds a new interstitial with the ad unit from resources and shows it the moment it
     * finishes loading, so it appears over whatever screen is then on top. Load failures fall into
     * the empty listener methods, and any exception during setup is only printed.
     */
    public void AdmobInterstitial() {
        try {
            final InterstitialAd mInterstitialAdmob = new InterstitialAd(this);
            mInterstitialAdmob.setAdUnitId(getResources().getString(R.string.admobInterstitialAd));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAdmob.loadAd(adRequest);
            mInterstitialAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAdmob.show();
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdOpened() {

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

    // Load videos of the first spectrum category
    public void particleVideoService() {

        Methods.progressDialogShow(activity);

        // Always requests the first category, so listSpectrumCategory must be non-empty or get(0)
        // throws before the request is sent. The same name is also the key of the result array.
        LauncherActivity.retrofitInterface.postSpectrumVideoApi(LauncherActivity.spectrumVideoApi, LauncherActivity.listSpectrumCategory.get(0).getName()).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    // A null body or malformed JSON throws and is caught below, which closes the
                    // dialog and shows the server error dialog.
                    JSONObject jsonObject = new JSONObject(response.body().string());

                    if (jsonObject.optString("success").equals("1")) {

                        JSONArray jsonArray = jsonObject.optJSONArray(LauncherActivity.listSpectrumCategory.get(0).getName());

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject objJson = jsonArray.optJSONObject(i);

                            objJson.optString("id");
                            String image = objJson.optString("image");
                            String video = objJson.optString("video");
                            String webm = objJson.optString("webm");

                            VideoDetails videoDetails = new VideoDetails();
                            // Each entry keeps the thumbnail image, the main video URL and the
                            // webm URL, and its name is derived from the video URL.
                            videoDetails.setName(Methods.getVideoNameFromUrl(video));
                            videoDetails.setThumbUrl(image);
                            videoDetails.setVideoUrl(video);
                            videoDetails.setWebmUrl(webm);

                            list.add(videoDetails);
                        }

                        Methods.progressDialogClose();

                        listLayoutManager = new LinearLayoutManager(activity);
                        rvVideoData.setLayoutManager(listLayoutManager);
                        // The listener is attached before videoAdapter is assigned. Retrofit on
                        // Android runs this callback on the main thread, where scroll events are
                        // also handled, so onLoadMore cannot run until the adapter is set below.
                        rvVideoData.setOnScrollListener(new ContinueScrollRecyclerView(listLayoutManager) {

                            @Override
                            public void onLoadMore(int currentPage) {
                                try {
                                    int count = videoAdapter.getItemCount();
                                    // Doubles the list by appending its own current items: 10 rows
                                    // become 20, and the copies follow the originals in the same
                                    // shuffled order.
                                    list.addAll(list);
                                    // The adapter is told of the whole block of rows added.
                                    videoAdapter.notifyItemRangeInserted(count, videoAdapter.getItemCount() - count);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Shuffled before the adapter is built, so the first screen shows the
                        // items in random order, and later copies from onLoadMore keep that order.
                        Collections.shuffle(list);

                        videoAdapter = new ParticleHorizontalVideoAdapter(activity, list, new ParticleHorizontalVideoAdapter.CustomItemClickListener() {

                            @Override
                            public void onItemClick(View v, int position) {

                                Intent intent = new Intent(activity, AllVideoPreviewActivity.class);
                                // position indexes the same shuffled, possibly doubled list the
                                // adapter was given, so the extras describe the tapped row. Any
                                // "%20" in the name becomes a space.
                                intent.putExtra("name", list.get(position).getName().replaceAll("%20", " "));
                                intent.putExtra("videoUrl", list.get(position).getVideoUrl());
                                intent.putExtra("webmUrl", list.get(position).getWebmUrl());
                                startActivity(intent);
                            }
                        });
                        rvVideoData.setAdapter(videoAdapter);

                    } else {
                        Methods.progressDialogClose();

                        Methods.dialogServerError(activity);
                    }

                } catch (Exception e) {
                    Methods.progressDialogClose();

                    Methods.dialogServerError(activity);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                Methods.progressDialogClose();

                Methods.dialogServerError(activity);
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cancels every PRDownloader download when this screen loses the foreground.
        PRDownloader.cancelAll();
    }
}
