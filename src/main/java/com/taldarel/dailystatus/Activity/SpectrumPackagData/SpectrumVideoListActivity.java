/*
 * Lists the videos of one spectrum category; the category name arrives in the "category" intent
 * extra and also becomes the toolbar title. onCreate requests an interstitial ad and then calls
 * particleVideoService. particleVideoService posts the category to the spectrum endpoint, reads
 * the array stored under that same name, builds VideoDetails rows, shuffles them and attaches an
 * adapter. Tapping a row opens AllVideoPreviewActivity with the row's name and URLs, and each
 * onLoadMore call doubles the list so the feed repeats.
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
import com.google.android.gms.ads.InterstitialAd;
import com.taldarel.dailystatus.Activity.Adapter.ParticleHorizontalVideoAdapter;
import com.taldarel.dailystatus.Activity.AllVideoPreviewActivity;
import com.taldarel.dailystatus.Activity.LauncherActivity;
import com.taldarel.dailystatus.CommonData.ContinueScrollRecyclerView;
import com.taldarel.dailystatus.CommonData.Methods;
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

public class SpectrumVideoListActivity extends AppCompatActivity {

    private Activity activity;
    /**
     * Category name as received, already with spaces in place of "%20". It is both the request
     * parameter and the key of the result array, so it must match the server's naming exactly.
     */
    private String category;
    private RecyclerView rvVideoData;
    private ParticleHorizontalVideoAdapter videoAdapter;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<VideoDetails> list = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spectrum_video_list);

        activity = SpectrumVideoListActivity.this;

        // Requested before the content loads. The ad shows over this screen as soon as it has
        // loaded, whatever state the video request is in.
        AdmobInterstitial();

        // getExtras() is read without a null check, so this screen must be started with the
        // "category" extra, as SpectrumVideoActivity does.
        category = getIntent().getExtras().getString("category");

        Methods.toolbar(activity, category);

        rvVideoData = findViewById(R.id.rvVideoData);

        //Set list video
        particleVideoService();
    }


    /**
     * Shows a fresh interstitial as soon as it loads. Every other listener callback is empty, so a
     * failed load leaves the screen unchanged, and a setup exception is only printed.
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

    // Load videos of the selected category
    public void particleVideoService() {

        Methods.progressDialogShow(activity);

        LauncherActivity.retrofitInterface.postSpectrumVideoApi(LauncherActivity.spectrumVideoApi, category).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    // A null body or malformed JSON throws into the catch, which closes the dialog
                    // and shows the server error dialog.
                    JSONObject jsonObject = new JSONObject(response.body().string());

                    // Any value but the string "1", including a missing key, is treated as a
                    // server error.
                    if (jsonObject.optString("success").equals("1")) {

                        // If the response has no array under this category name, optJSONArray
                        // returns null and the length call in the loop throws into the catch.
                        JSONArray jsonArray = jsonObject.optJSONArray(category);

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject objJson = jsonArray.optJSONObject(i);

                            objJson.optString("id");
                            String image = objJson.optString("image");
                            String video = objJson.optString("video");
                            String webm = objJson.optString("webm");

                            VideoDetails videoDetails = new VideoDetails();
                            videoDetails.setName(Methods.getVideoNameFromUrl(video));
                            videoDetails.setThumbUrl(image);
                            videoDetails.setVideoUrl(video);
                            videoDetails.setWebmUrl(webm);

                            list.add(videoDetails);
                        }

                        // The dialog closes before the list is built; the rows appear once
                        // setAdapter runs below.
                        Methods.progressDialogClose();

                        linearLayoutManager = new LinearLayoutManager(activity);
                        rvVideoData.setLayoutManager(linearLayoutManager);
                        // Attached before videoAdapter is assigned. This callback and scroll
                        // events both run on the main thread, so onLoadMore cannot run until the
                        // adapter is set below.
                        rvVideoData.setOnScrollListener(new ContinueScrollRecyclerView(linearLayoutManager) {

                            @Override
                            public void onLoadMore(int currentPage) {
                                try {
                                    int count = videoAdapter.getItemCount();
                                    // Appends the list's own items to it, so 8 rows become 16. If
                                    // the adapter counts this list, the inserted range starts at 8
                                    // and covers 8 rows.
                                    list.addAll(list);
                                    videoAdapter.notifyItemRangeInserted(count, videoAdapter.getItemCount() - count);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Rows are shown in random order, and copies added by onLoadMore follow
                        // that order.
                        Collections.shuffle(list);

                        videoAdapter = new ParticleHorizontalVideoAdapter(activity, list, new ParticleHorizontalVideoAdapter.CustomItemClickListener() {

                            @Override
                            public void onItemClick(View v, int position) {

                                Intent intent = new Intent(activity, AllVideoPreviewActivity.class);
                                // The click handler reads the same list the adapter shows, so the
                                // position maps to the tapped row even after doubling.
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
        // Cancels every PRDownloader download when the screen loses the foreground.
        PRDownloader.cancelAll();
    }
}
