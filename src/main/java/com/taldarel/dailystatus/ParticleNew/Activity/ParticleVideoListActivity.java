/*
 * Shows the videos of one particle category, named by the "category" intent extra that
 * ParticleVideoActivity sends. onCreate starts loading a Facebook interstitial, sets the toolbar
 * title to the category, and calls particleVideoService. The service callback parses the response
 * into the list field, then builds the grid layout, the repeat-on-scroll listener and
 * ParticleNewVideoAdapter. Tapping a video opens AllVideoPreviewActivity, and onPause cancels all
 * PRDownloader downloads.
 */
package com.taldarel.dailystatus.ParticleNew.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.PRDownloader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.taldarel.dailystatus.Activity.AllVideoPreviewActivity;
import com.taldarel.dailystatus.Activity.LauncherActivity;
import com.taldarel.dailystatus.CommonData.ContinueScrollRecyclerView;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.Model.VideoDetails;
import com.taldarel.dailystatus.ParticleNew.Adapter.ParticleNewVideoAdapter;
import com.taldarel.dailystatus.R;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParticleVideoListActivity extends AppCompatActivity {

    private ArrayList<VideoDetails> list = new ArrayList<>();
    private Activity activity;
    private RecyclerView rvVideoData;
    private GridLayoutManager gridLayoutManager;
    private ParticleNewVideoAdapter videoAdapter;
    /**
     * Category name taken from the intent. It serves as the toolbar title, the request parameter
     * and the key of the video array in the response, so all three must match.
     */
    private String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particle_video_list);

        activity = ParticleVideoListActivity.this;

        facebookInterstitialAds();

        // getExtras() must return a bundle here, so this screen expects to be started with the
        // "category" extra set.
        category = getIntent().getExtras().getString("category");
        Methods.toolbar(activity, category);

        rvVideoData = findViewById(R.id.rvVideoData);

        particleVideoService();
    }

    private void facebookInterstitialAds() {
        // The ad is a final local so the listener can call show() on it. It is shown as soon as it
        // loads, and errors are ignored, so a failed load just shows nothing.
        final InterstitialAd interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.facebookInterstitialAd));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAdFB.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAdFB.loadAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        PRDownloader.cancelAll();
    }

    /**
     * The progress dialog opened here is closed on every outcome of the callback. Every outcome
     * other than a parsable body with a "1" success flag also shows the server error dialog.
     */
    public void particleVideoService() {
        Methods.progressDialogShow(activity);

        LauncherActivity.retrofitInterface.postParticleVideoApi(LauncherActivity.particleVideoApi, category).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    JSONObject mainJson = new JSONObject(response.body().string());
                    String success = mainJson.optString("success");

                    if (success.equals("1")) {
                        // The array is looked up under the same category name sent in the request.
                        // If the array is absent, jsonArrayVideo is null and the resulting
                        // exception goes to the catch below.
                        JSONArray jsonArrayVideo = mainJson.optJSONArray(category);
                        for (int i = 0; i < jsonArrayVideo.length(); i++) {
                            JSONObject jsonObjectVideo = jsonArrayVideo.optJSONObject(i);
                            String id = jsonObjectVideo.optString("id");
                            String webmUrl = jsonObjectVideo.optString("videourl");
                            String videoUrl = jsonObjectVideo.optString("videourl1");

                            VideoDetails dataItem = new VideoDetails();
                            dataItem.setName(Methods.getVideoNameFromUrl(webmUrl));
                            dataItem.setVideoUrl(videoUrl);
                            dataItem.setWebmUrl(webmUrl);
                            list.add(dataItem);
                        }

                        // Same 8-span pattern as the home screen: every seventh item (positions 6,
                        // 13, 20…) spans the full row, and the others sit two per row.
                        gridLayoutManager = new GridLayoutManager(activity, 8);
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                return (position % 7 == 6 ? 8 : 4);
                            }
                        });
                        rvVideoData.setLayoutManager(gridLayoutManager);
                        // Load-more doubles the list in place. For example, 15 items become 30,
                        // and positions 15 to 29 are reported as inserted; the adapter's getThumb
                        // and getLyric then run, and failures are only printed.
                        rvVideoData.setOnScrollListener(new ContinueScrollRecyclerView(gridLayoutManager) {
                            @Override
                            public void onLoadMore(int current_page) {
                                try {
                                    int count = videoAdapter.getItemCount();
                                    list.addAll(list);
                                    videoAdapter.notifyItemRangeInserted(count, videoAdapter.getItemCount() - count);
                                    videoAdapter.getThumb();
                                    videoAdapter.getLyric();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // The list is shuffled before the adapter is created. The click handler
                        // indexes the same list, so the tapped position maps to the item on
                        // screen.
                        Collections.shuffle(list);
                        videoAdapter = new ParticleNewVideoAdapter(activity, list, new ParticleNewVideoAdapter.CustomItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                Intent in = new Intent(activity, AllVideoPreviewActivity.class);
                                in.putExtra("name", list.get(position).getName().replaceAll("%20", " "));
                                in.putExtra("videoUrl", list.get(position).getVideoUrl());
                                in.putExtra("webmUrl", list.get(position).getWebmUrl());
                                startActivity(in);
                            }
                        });
                        rvVideoData.setAdapter(videoAdapter);

                        Methods.progressDialogClose();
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
}
