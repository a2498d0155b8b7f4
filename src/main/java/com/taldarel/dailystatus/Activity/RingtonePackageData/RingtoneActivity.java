/*
 * Shows a horizontal strip of ringtone categories and, below it, the ringtones of the first
 * category fetched from the server. onCreate starts both ads, builds the strip from
 * LauncherActivity.listCategoryRingtone and calls ringtoneService. Its callback parses the JSON
 * reply into list and hands it to setRecyclerView. Tapping a category opens RingtoneListActivity
 * with that category's name. A progress dialog covers the request and closes on success, server
 * refusal, parse failure and network failure alike; pausing cancels PRDownloader downloads.
 */
package com.taldarel.dailystatus.Activity.RingtonePackageData;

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
import com.taldarel.dailystatus.Activity.Adapter.RingtoneAdapter;
import com.taldarel.dailystatus.Activity.LauncherActivity;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.Model.AudioDetails;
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

public class RingtoneActivity extends AppCompatActivity {

    private Activity activity;
    private RecyclerView rvCategory, rvAudioData;
    private LinearLayoutManager categoryLayoutManager, listLayoutManager;
    private CategoryAdapter categoryAdapter;
    /**
     * Filled only by the ringtoneService callback, then shuffled and handed to a new
     * RingtoneAdapter.
     */
    private ArrayList<AudioDetails> list = new ArrayList<>();
    private RingtoneAdapter ringtoneAdapter;
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);

        activity = this;

        AdmobInterstitial();
        facebookNativeBanner();

        Methods.toolbar(activity, getResources().getString(R.string.ringtone));

        rvCategory = findViewById(R.id.rvCategory);
        rvAudioData = findViewById(R.id.rvAudioData);

        categoryLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rvCategory.setLayoutManager(categoryLayoutManager);
        categoryAdapter = new CategoryAdapter(activity, LauncherActivity.listCategoryRingtone, new CategoryAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                String category = LauncherActivity.listCategoryRingtone.get(position).getName();
                // The extra carries the decoded name, so Love%20Songs becomes Love Songs.
                // RingtoneListActivity sends that name as the request parameter and reads the
                // reply array under the same key.
                category = category.replaceAll("%20", " ");

                Intent intent = new Intent(activity, RingtoneListActivity.class);
                intent.putExtra("category", category);
                startActivity(intent);
            }
        });
        rvCategory.setAdapter(categoryAdapter);

        ringtoneService();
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

    private void facebookNativeBanner() {
        // The listener below fills the banner once it has loaded; errors, clicks, impressions and
        // media downloads are ignored.
        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.facebookNativeBannerAd));

        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores a callback that arrives after onDestroy cleared the field, or one that
                // belongs to another ad object.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                inflateAd(nativeBannerAd);
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });

        nativeBannerAd.loadAd();
    }

    private void inflateAd(NativeBannerAd nativeBannerAd) {

        // Drops any earlier view registration before new views are registered for this ad at the
        // end of inflateAd.
        nativeBannerAd.unregisterView();

        nativeAdLayout = findViewById(R.id.native_banner_ad_container);

        LayoutInflater inflater = LayoutInflater.from(this);
        adView = (LinearLayout) inflater.inflate(R.layout.ads_native_banner_ad_layout, nativeAdLayout, false);
        // Each call adds another banner view to the container; the ad is loaded once per screen,
        // so one banner appears.
        nativeAdLayout.addView(adView);

        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        // The choices container is cleared before the options view goes in at index 0, so it holds
        // only this view.
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Only the title and the button take clicks; the icon view is passed separately as the
        // ad's icon.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }

    /**
     * Requests an interstitial and shows it as soon as it loads, over whatever the screen shows at
     * that moment. Any exception during setup is printed, and the screen carries on without the
     * ad.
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
            });
        } catch (Exception e) {
            System.out.println("" + e.toString());
        }
    }

    /**
     * Asks for the first category's ringtones, so listCategoryRingtone must not be empty; an empty
     * list throws here, inside onCreate, before any request is sent.
     */
    public void ringtoneService() {
        Methods.progressDialogShow(activity);

        Call<ResponseBody> call = LauncherActivity.retrofitInterface.postRingtoneApi(LauncherActivity.ringtoneApi, LauncherActivity.listCategoryRingtone.get(0).getName());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body makes this throw; the catch below turns that, like a malformed
                    // reply, into the server error dialog.
                    JSONObject jsonObject = new JSONObject(response.body().string());

                    String jSuccess = jsonObject.optString("success");
                    // Only a success value of exactly the string 1 counts. The ringtones sit in an
                    // array keyed by the category name, and a missing array also ends in the
                    // catch.
                    if (jSuccess.equals("1")) {
                        JSONArray jsonArray = jsonObject.optJSONArray(LauncherActivity.listCategoryRingtone.get(0).getName());

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);

                            String id = object.optString("id");
                            String mp3Url = object.optString("mp3url");

                            AudioDetails audioDetails = new AudioDetails();
                            // The display name comes from the mp3 URL, and the thumbnail stays
                            // empty.
                            audioDetails.setName(Methods.getVideoNameFromUrl(mp3Url));
                            audioDetails.setThumbUrl("");
                            audioDetails.setMp3Url(mp3Url);

                            list.add(audioDetails);
                        }

                        // The list is shown before the dialog closes; if setRecyclerView throws,
                        // the catch still closes the dialog.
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

    public void setRecyclerView() {
        listLayoutManager = new LinearLayoutManager(activity);
        rvAudioData.setLayoutManager(listLayoutManager);

        // Shuffling happens before the adapter is built, so each load shows the ringtones in a new
        // order.
        Collections.shuffle(list);
        ringtoneAdapter = new RingtoneAdapter(activity, list);
        rvAudioData.setAdapter(ringtoneAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels all PRDownloader downloads whenever the screen is paused, including when
        // RingtoneListActivity opens on top of it.
        PRDownloader.cancelAll();
    }
}
