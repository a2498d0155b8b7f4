/*
 * Hosts three video-list fragments in R.id.flFragment, switched by a bottom navigation bar, and
 * shows a Facebook native banner ad. onCreate starts the banner load, shows CategoryVideoFragment
 * first and then listens for navigation picks, each of which replaces the fragment and retitles
 * the toolbar. The banner flows from facebookNativeBanner through its load callback into
 * inflateAd, which builds and registers the ad view. onDestroy destroys the ad and nulls the field
 * that the callback checks.
 */
package com.taldarel.dailystatus.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.Fragment.CategoryVideoFragment;
import com.taldarel.dailystatus.Fragment.LanguageVideoFragment;
import com.taldarel.dailystatus.Fragment.TrendingVideoFragment;
import com.taldarel.dailystatus.R;

import java.util.ArrayList;
import java.util.List;

public class VideoStatusActivity extends AppCompatActivity {

    private Activity activity;
    private BottomNavigationView bottomNavigationView;
    /**
     * Set by facebookNativeBanner and nulled in onDestroy; onAdLoaded compares the callback's ad
     * against it.
     */
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_status);
        activity = this;

        // Started before the views are looked up; inflateAd only touches the banner container once
        // the ad has loaded.
        facebookNativeBanner();

        Methods.toolbar(activity,"Category Video");

        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        // CategoryVideoFragment is shown at start, matching the toolbar title set just above.
        getSupportFragmentManager().beginTransaction().replace(R.id.flFragment,new CategoryVideoFragment()).commit();
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each known item builds a fresh fragment, replaces the current one and returns
                // true so the bar marks that item selected. Any other id returns false and leaves
                // the fragment and the selection unchanged.
                switch (item.getItemId()) {

                    case R.id.navCategory:
                        Methods.toolbar(activity,"Category Video");
                        CategoryVideoFragment categoryVideoFragment = new CategoryVideoFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, categoryVideoFragment).commit();
                        return true;

                    case R.id.navLanguage:
                        Methods.toolbar(activity, "Language Video");
                        LanguageVideoFragment languageVideoFragment = new LanguageVideoFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, languageVideoFragment).commit();
                        return true;

                    case R.id.navTrending:
                        Methods.toolbar(activity, "Trending Video");
                        TrendingVideoFragment trendingVideoFragment = new TrendingVideoFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, trendingVideoFragment).commit();
                        return true;

                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The banner ad, and its listener that holds this screen, go with the screen.
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
            // With the field null, a load callback arriving after destruction returns before
            // touching any views.
            nativeBannerAd = null;
        }
        super.onDestroy();
    }

    private void facebookNativeBanner() {

        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.facebookNativeBannerAd));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores the callback if the screen was destroyed (field cleared) or if it
                // reports a different ad object than the one this screen holds.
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

    /**
     * Builds the banner view from ads_native_banner_ad_layout inside native_banner_ad_container,
     * fills its text fields from the ad and registers it for clicks.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd) {
        // Drops any earlier view registration before registerViewForInteraction binds the new
        // views at the end.
        nativeBannerAd.unregisterView();

        nativeAdLayout = findViewById(R.id.native_banner_ad_container);

        LayoutInflater inflater = LayoutInflater.from(VideoStatusActivity.this);
        // attachToRoot is false so the container supplies the layout params while addView does the
        // attaching.
        adView = (LinearLayout) inflater.inflate(R.layout.ads_native_banner_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(VideoStatusActivity.this, nativeBannerAd, nativeAdLayout);
        // Cleared first so the ad-choices container holds only this AdOptionsView, at index 0.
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

        // Only the title and the call-to-action button are made clickable; the icon view is passed
        // separately as the ad icon.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }

}
