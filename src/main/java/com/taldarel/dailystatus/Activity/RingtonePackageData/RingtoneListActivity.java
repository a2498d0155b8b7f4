/*
 * Shows the ringtones of one category, named by the category extra that RingtoneActivity passes
 * in. onCreate reads that name, uses it as the toolbar title, starts a Facebook interstitial and
 * calls ringtoneService. Its callback parses the server's JSON into list and hands it to
 * setRecyclerView in shuffled order. Every outcome of the request closes the progress dialog, and
 * failures show the server error dialog.
 */
package com.taldarel.dailystatus.Activity.RingtonePackageData;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.taldarel.dailystatus.Activity.Adapter.RingtoneAdapter;
import com.taldarel.dailystatus.Activity.LauncherActivity;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.Model.AudioDetails;
import com.taldarel.dailystatus.R;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RingtoneListActivity extends AppCompatActivity {

    private Activity activity;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private RingtoneAdapter ringtoneAdapter;
    private ArrayList<AudioDetails> list = new ArrayList<>();
    /**
     * Set once in onCreate; used as the toolbar title, the request parameter and the key of the
     * reply's array.
     */
    private String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_list);

        activity = this;

        // The activity must be started with extras; without them this line throws before anything
        // is shown.
        category = getIntent().getExtras().getString("category");
        Methods.toolbar(activity, category);

        facebookInterstitialAds();

        recyclerView = findViewById(R.id.recyclerView);

        ringtoneService();
    }

    private void facebookInterstitialAds() {
        // The interstitial is shown the moment it loads; the other callbacks do nothing, so a load
        // error just means no ad.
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

    public void ringtoneService() {
        Methods.progressDialogShow(activity);

        // Same exchange as in RingtoneActivity, but for the category chosen there instead of the
        // first one.
        Call<ResponseBody> call = LauncherActivity.retrofitInterface.postRingtoneApi(LauncherActivity.ringtoneApi, category);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());

                    String jSuccess = jsonObject.optString("success");
                    if (jSuccess.equals("1")) {
                        // The array is looked up under the decoded name, such as Love Songs. If
                        // the reply has no array under that name, the lookup gives null and the
                        // catch shows the error dialog.
                        JSONArray jsonArray = jsonObject.optJSONArray(category);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);

                            String id = object.optString("id");
                            String mp3Url = object.optString("mp3url");

                            AudioDetails audioDetails = new AudioDetails();
                            audioDetails.setName(Methods.getVideoNameFromUrl(mp3Url));
                            audioDetails.setThumbUrl("");
                            audioDetails.setMp3Url(mp3Url);

                            list.add(audioDetails);
                        }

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
        linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Shuffled before the adapter is built, so the order differs on each visit.
        Collections.shuffle(list);
        ringtoneAdapter = new RingtoneAdapter(activity, list);
        recyclerView.setAdapter(ringtoneAdapter);
    }
}
