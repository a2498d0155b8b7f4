/*
 * Shows the videos of the category named by the "category" intent extra in a grid of two cells per
 * row, where every seventh position fills a row alone. onCreate starts an interstitial request,
 * then particleVideoService posts the category to the video endpoint and, on a successful reply,
 * fills list and calls setRecyclerView to attach the adapter. Scrolling near the end repeats the
 * current list onto itself instead of fetching more, and a top button returns to the first cell.
 * The adapter and the click handler share the same list object, so their indices stay in step.
 */
package com.taldarel.dailystatus.VidePackgData;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.taldarel.dailystatus.Activity.Adapter.VideoStatusAdapter;
import com.taldarel.dailystatus.Activity.LauncherActivity;
import com.taldarel.dailystatus.Activity.VideoStatusPlayerActivity;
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

public class CategoryVideoListActivity extends AppCompatActivity {

    private Activity activity;
    private RecyclerView rvVideoData;
    private Intent intent;
    private String category;

    private VideoStatusAdapter videoAdapter;

    /**
     * Shared with the adapter and the click handler; it grows only by appending.
     */
    private ArrayList<VideoDetails> list = new ArrayList<>();
    private ImageView imgTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_video_list);

        activity = this;
        AdmobInterstitial();
        // The activity must be started with a "category" string extra; without extras, getExtras()
        // returns null and this line throws.
        category = getIntent().getExtras().getString("category");

        Methods.toolbar(activity, category);

        rvVideoData = findViewById(R.id.rvVideoData);
        imgTop = findViewById(R.id.imgTop);
        particleVideoService();
    }

    public void particleVideoService() {

        // The dialog is closed on each outcome below: a parsed list, a success flag other than
        // "1", any exception, or a transport failure.
        Methods.progressDialogShow(activity);

        Call<ResponseBody> getCall = LauncherActivity.retrofitInterface.postParticleVideoApi(LauncherActivity.particleVideoApi, category);
        getCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body on an error status, invalid JSON, or a missing array
                    // (optJSONArray returns null) throws here or in the loop and reaches the
                    // server-error dialog.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // optString gives "" for a missing key, so only a success value that reads as
                    // "1", whether string or number, continues.
                    if (jsonObject.optString("success").equals("1")) {

                        // The array sits under a key equal to the category name itself.
                        JSONArray videoArray = jsonObject.optJSONArray(category);
                        for (int i = 0; i < videoArray.length(); i++) {

                            JSONObject obj = videoArray.optJSONObject(i);

                            obj.optString("id");

                            // videourl supplies the display name through
                            // Methods.getVideoNameFromUrl and is kept as the webm URL; videourl1
                            // is the URL later passed to the player.
                            String webmUrl = obj.optString("videourl");
                            String videoUrl = obj.optString("videourl1");

                            VideoDetails video = new VideoDetails();
                            video.setName(Methods.getVideoNameFromUrl(webmUrl));
                            video.setVideoUrl(videoUrl);
                            video.setWebmUrl(webmUrl);

                            list.add(video);
                        }
                        // setRecyclerView runs before the dialog closes; if it throws, the catch
                        // still closes the dialog.
                        setRecyclerView();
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

    private GridLayoutManager gridLayoutManager;

    public void setRecyclerView() {
        // Eight spans per row: cells take 4, two per row, and each position p with p % 7 == 6
        // takes all 8. So positions 0 to 5 fill three rows, 6 gets a row alone, and the pattern
        // repeats from 7.
        gridLayoutManager = new GridLayoutManager(activity, 8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position % 7 == 6 ? 8 : 4;
            }
        });

        rvVideoData.setLayoutManager(gridLayoutManager);
        rvVideoData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // findFirstCompletelyVisibleItemPosition returns -1 when no cell is fully visible,
                // which also shows the button.
                imgTop.setVisibility(gridLayoutManager.findFirstCompletelyVisibleItemPosition() != 0 ? View.VISIBLE : View.GONE);
            }

        });
        // RecyclerView keeps the listener set here apart from those added with
        // addOnScrollListener, so both run on each scroll.
        rvVideoData.setOnScrollListener(new ContinueScrollRecyclerView(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {

                try {
                    // ArrayList.addAll copies its argument to an array first, so appending the
                    // list to itself turns 12 videos into 24 in the same shuffled order. The
                    // notified range starts at the old item count and covers the growth in item
                    // count, including any extra slots the adapter adds.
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
        imgTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvVideoData.smoothScrollToPosition(0);
            }
        });

        // Shuffled once per load, before the adapter is built; later repeats from onLoadMore reuse
        // this order.
        Collections.shuffle(list);
        videoAdapter = new VideoStatusAdapter(activity, list, new VideoStatusAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                if (Methods.isNetworkConnected()) {
                    // The position is the video's index into the shared list; ad slots have
                    // none.
                    String name = list.get(position).getName();
                    Intent intent = new Intent(activity, VideoStatusPlayerActivity.class);
                    // If a player is already in this task, CLEAR_TOP removes the activities above
                    // it instead of stacking another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("name", name);
                    intent.putExtra("videoUrl", list.get(position).getVideoUrl());
                    activity.startActivity(intent);
                } else {
                    Methods.dialogNoInternet(activity, false);
                }
            }
        });
        rvVideoData.setAdapter(videoAdapter);
    }

    /**
     * Requests an interstitial and shows it from onAdLoaded as soon as it arrives, over whatever
     * is on screen; a failed load only leaves the screen without an ad.
     */
    public void AdmobInterstitial() {
        try {
            final InterstitialAd interstitialAdmob = new InterstitialAd(this);
            interstitialAdmob.setAdUnitId(getResources().getString(R.string.admobInterstitialAd));
            interstitialAdmob.loadAd(new AdRequest.Builder().build());
            interstitialAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAdmob.show();
                }
                @Override
                public void onAdClicked() {
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {// Code to be executed when an ad request fails.
                }
                @Override
                public void onAdOpened() {// Code to be executed when the ad is displayed.
                }
                @Override
                public void onAdLeftApplication() {// Code to be executed when the user has left the app.
                }
                @Override
                public void onAdClosed() {// Code to be executed when when the interstitial ad is closed.
                }
            });
        } catch (Exception ignore) {
            // Setup exceptions are printed and the activity continues without the ad.
            System.out.println("" + ignore.toString());
        }
    }
}
