/*
 * Shows the ringtones of one category at a time: a horizontal row of categories from
 * LauncherActivity.listCategoryRingtone sits above a vertical list of audio items. onCreate loads
 * the first category. Each category tap clears the shared list and loads the tapped category
 * through ringtoneService. ringtoneService posts the category name to the ringtone endpoint, turns
 * each returned mp3 URL into an AudioDetails and hands the list to setRecyclerView. The progress
 * dialog opened before each request is closed on every outcome, and any error also shows the
 * server error dialog.
 */
package com.taldarel.dailystatus.Activity.RingtonePackageData;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.PRDownloader;
import com.taldarel.dailystatus.Activity.Adapter.AudioAdapter;
import com.taldarel.dailystatus.Activity.Adapter.CategoryAdapter;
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

public class SongSelectActivity extends AppCompatActivity {

    private Activity activity;
    private RecyclerView rvCategory, rvAudioData;
    private CategoryAdapter categoryAdapter;
    private AudioAdapter audioAdapter;
    private LinearLayoutManager categoryLayoutManager, listLayoutManager;
    /**
     * Rows for the audio adapter. ringtoneService only appends to it, so only the clear in the
     * category tap handler stops one category's rows from piling onto the next.
     */
    private ArrayList<AudioDetails> list = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_select);

        activity = SongSelectActivity.this;

        Methods.toolbar(activity, getResources().getString(R.string.selectSong));

        rvCategory = findViewById(R.id.rvCategory);
        rvAudioData = findViewById(R.id.rvAudioData);

        categoryLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rvCategory.setLayoutManager(categoryLayoutManager);

        categoryAdapter = new CategoryAdapter(activity, LauncherActivity.listCategoryRingtone, new CategoryAdapter.CustomItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {

                // Cleared before the request so the new category replaces the old rows instead of
                // being added after them.
                list.clear();

                ringtoneService(LauncherActivity.listCategoryRingtone.get(position).getName());
            }
        });
        rvCategory.setAdapter(categoryAdapter);

        //Set ringtones of the first category....
        ringtoneService(LauncherActivity.listCategoryRingtone.get(0).getName());
    }

    // Load ringtones of the given category
    public void ringtoneService(final String category) {

        Methods.progressDialogShow(activity);

        LauncherActivity.retrofitInterface.postRingtoneApi(LauncherActivity.ringtoneApi, category).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    // A missing body or invalid JSON throws here and lands in the catch below,
                    // which closes the dialog and shows the server error dialog.
                    JSONObject jsonObject = new JSONObject(response.body().string());

                    // Any value other than the string "1", including a missing key, takes the
                    // error branch.
                    if (jsonObject.optString("success").equals("1")) {

                        // The ringtones sit in an array keyed by the category name itself. If that
                        // key is absent, optJSONArray returns null and the length call in the loop
                        // throws into the catch.
                        JSONArray jsonArray = jsonObject.optJSONArray(category);

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject objJson = jsonArray.optJSONObject(i);

                            objJson.optString("id");
                            String mp3url = objJson.optString("mp3url");

                            AudioDetails audioDetails = new AudioDetails();
                            audioDetails.setName(Methods.getVideoNameFromUrl(mp3url));
                            audioDetails.setThumbUrl("");
                            audioDetails.setMp3Url(mp3url);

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

    /**
     * Builds a fresh layout manager and adapter on each call, so the previous category's adapter
     * is dropped. The list is shuffled first, so rows appear in random order rather than in server
     * order.
     */
    public void setRecyclerView() {

        listLayoutManager = new LinearLayoutManager(activity);
        rvAudioData.setLayoutManager(listLayoutManager);

        Collections.shuffle(list);

        audioAdapter = new AudioAdapter(activity, list);
        rvAudioData.setAdapter(audioAdapter);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cancels every PRDownloader download when this screen goes to the background.
        PRDownloader.cancelAll();
    }
}
