/*
 * Shows the particle status-maker home screen: a horizontal strip of categories from
 * LauncherActivity.listParticleCategory and a grid of videos fetched for the first category.
 * onCreate starts loading the Facebook native banner, builds the category strip, and then fires
 * the Retrofit request. The request callback parses the JSON into the list field, builds the grid
 * layout, scroll listener and ParticleNewVideoAdapter, and closes the progress dialog opened
 * before the request. Tapping a category opens ParticleVideoListActivity with that category name,
 * and tapping a video opens AllVideoPreviewActivity with its name and URLs. The banner lives in
 * nativeBannerAd until onDestroy, and onPause cancels all PRDownloader downloads.
 */
package com.taldarel.dailystatus.ParticleNew.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.PRDownloader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.taldarel.dailystatus.Activity.Adapter.CategoryAdapter;
import com.taldarel.dailystatus.Activity.AllVideoPreviewActivity;
import com.taldarel.dailystatus.Activity.LauncherActivity;
import com.taldarel.dailystatus.CommonData.AppController;
import com.taldarel.dailystatus.CommonData.ContinueScrollRecyclerView;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.CommonData.VideoType;
import com.taldarel.dailystatus.Model.VideoDetails;
import com.taldarel.dailystatus.ParticleNew.Adapter.ParticleNewVideoAdapter;
import com.taldarel.dailystatus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParticleVideoActivity extends AppCompatActivity {

    private Activity activity;
    /**
     * Backing list handed to ParticleNewVideoAdapter. The adapter and the click handler both index
     * into it, so it is filled, shuffled and later doubled in place rather than replaced.
     */
    private ArrayList<VideoDetails> list = new ArrayList<>();
    private RecyclerView rvCategory, rvVideoData;
    private CategoryAdapter categoryAdapter;
    private LinearLayoutManager categoryLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private ParticleNewVideoAdapter videoAdapter;
    /**
     * Set in facebookNativeBanner and nulled in onDestroy. onAdLoaded compares against it to drop
     * callbacks that arrive for another ad or after the screen is gone.
     */
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particle_video);

        activity = ParticleVideoActivity.this;

        facebookNativeBanner();

        Methods.toolbar(activity, getResources().getString(R.string.statusMaker));
        // Sets the static video type on AppController to PARTICLE_NEW before any adapter on this
        // screen is built.
        AppController.videoType = VideoType.PARTICLE_NEW;

        rvCategory = findViewById(R.id.rvCategory);

        rvVideoData = findViewById(R.id.rvVideoData);

        categoryLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        rvCategory.setLayoutManager(categoryLayoutManager);
        // The click position indexes the same static category list the adapter shows. Each literal
        // "%20" in the name becomes a space before the name travels as the "category" extra, which
        // ParticleVideoListActivity uses both as the request parameter and as the JSON key.
        categoryAdapter = new CategoryAdapter(activity, LauncherActivity.listParticleCategory, new CategoryAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                String cName = LauncherActivity.listParticleCategory.get(position).getName().replaceAll("%20", " ");
                Intent in = new Intent(activity, ParticleVideoListActivity.class);
                in.putExtra("category", cName);
                startActivity(in);
            }
        });
        rvCategory.setAdapter(categoryAdapter);

        // The request reads element 0 of the category list outside any try block, so that list
        // must not be empty when this screen opens.
        particleVideoService();
    }

    @Override
    protected void onDestroy() {
        // The banner ad, and its listener that holds this screen, go with the screen.
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
            nativeBannerAd = null;
        }
        super.onDestroy();
    }

    /**
     * Loads an AdMob interstitial and shows it from onAdLoaded as soon as it arrives. The other
     * callbacks do nothing, and any exception during setup is printed to standard output instead
     * of being thrown.
     */
    public void AdmobInterstitial() {
        try {
            final InterstitialAd mInterstitialAdmob = new InterstitialAd(ParticleVideoActivity.this);
            mInterstitialAdmob.setAdUnitId(getResources().getString(R.string.admobInterstitialAd));

            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAdmob.loadAd(adRequest);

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
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdClicked() {

                }
            });

        } catch (Exception e) {
            System.out.println("" + e.toString());
        }
    }

    /**
     * Starts loading the banner with the id from resources. The views are built only later, in
     * inflateAd, once onAdLoaded fires for this same ad object; load errors are ignored, so the
     * container stays empty.
     */
    private void facebookNativeBanner() {
        nativeBannerAd = new NativeBannerAd(ParticleVideoActivity.this, getResources().getString(R.string.facebookNativeBannerAd));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                inflateAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeBannerAd.loadAd();

    }

    private void inflateAd(NativeBannerAd nativeBannerAd) {

        // Clears any earlier view registration for this ad before the views are rebuilt and
        // registered again below.
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(ParticleVideoActivity.this);
        // Inflate the Ad view.
        adView = (LinearLayout) inflater.inflate(R.layout.ads_native_banner_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(ParticleVideoActivity.this, nativeBannerAd, nativeAdLayout);
        // Emptied first so only one options view ends up in the container.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the banner layout does not shift
        // when the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // The clickable areas of the ad.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(
                adView,
                nativeAdIconView,
                clickableViews);

    }

    public void particleVideoService() {
        // The dialog opened here is closed on every path of the callback: success, a success flag
        // other than "1", a parse exception, or a network failure. The last three also show the
        // server error dialog.
        Methods.progressDialogShow(activity);
        LauncherActivity.retrofitInterface.postParticleVideoApi(LauncherActivity.particleVideoApi, LauncherActivity.listParticleCategory.get(0).getName()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    // A null body, or a missing array for the category, throws here or in the
                    // loop, and the catch below turns that into the server error dialog.
                    JSONObject mainJson = new JSONObject(response.body().string());
                    String success = mainJson.optString("success");

                    if (success.equals("1")) {
                        JSONArray jsonArrayVideo = mainJson.optJSONArray(LauncherActivity.listParticleCategory.get(0).getName());
                        for (int i = 0; i < jsonArrayVideo.length(); i++) {
                            JSONObject jsonObjectVideo = jsonArrayVideo.optJSONObject(i);
                            String id = jsonObjectVideo.optString("id");
                            // "videourl" is stored as the webm URL and also gives the display name
                            // through Methods.getVideoNameFromUrl, while "videourl1" becomes the
                            // video URL.
                            String webmUrl = jsonObjectVideo.optString("videourl");
                            String videoUrl = jsonObjectVideo.optString("videourl1");

                            VideoDetails dataItem = new VideoDetails();
                            dataItem.setName(Methods.getVideoNameFromUrl(webmUrl));
                            dataItem.setVideoUrl(videoUrl);
                            dataItem.setWebmUrl(webmUrl);
                            list.add(dataItem);
                        }

                        // Eight spans per row. Positions with position % 7 == 6 take all 8 spans
                        // and the rest take 4, so each block of seven is three rows of two
                        // followed by one full-width item: positions 0 to 5 pair up, 6 spans the
                        // row, and 7 and 8 share the next row.
                        gridLayoutManager = new GridLayoutManager(activity, 8);
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                return (position % 7 == 6 ? 8 : 4);
                            }
                        });
                        rvVideoData.setLayoutManager(gridLayoutManager);
                        // At the end of the scroll, the current items are appended to the list
                        // again, so the grid repeats its content. With 20 items, count is 20, the
                        // list becomes 40, and positions 20 to 39 are reported as inserted. The
                        // adapter's getThumb and getLyric then run, and any exception is only
                        // logged.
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

                        // The list is shuffled before the adapter is built, so the grid order
                        // differs between visits. The click handler reads the same list by
                        // position, so it opens the item shown.
                        Collections.shuffle(list);
                        videoAdapter = new ParticleNewVideoAdapter(activity, list, new ParticleNewVideoAdapter.CustomItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                Intent in = new Intent(activity, AllVideoPreviewActivity.class);
                                // Spaces replace each "%20" in the name, while both URLs are
                                // passed unchanged.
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

    @Override
    public void onPause() {
        super.onPause();
        // Cancels every PRDownloader download whenever this screen leaves the foreground.
        PRDownloader.cancelAll();
    }
}
