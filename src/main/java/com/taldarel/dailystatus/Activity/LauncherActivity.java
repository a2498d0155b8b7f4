/*
 * Builds the shared Retrofit client, fetches one "start" JSON document from the server and copies
 * its arrays into static lists that later screens read directly: five category lists here, plus
 * the thumbnail and lyric lists on MainActivity. Only a reply whose "success" is "1" and which
 * holds all seven arrays leads on to MainActivity, after which this screen finishes. A failed
 * call, a missing array, an unreadable body or any other success value closes the progress dialog
 * and shows the server-error dialog instead. Because each list is cleared before it is filled, a
 * repeat run replaces entries rather than appending them.
 */
package com.taldarel.dailystatus.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.CommonData.RetrofitInterface;
import com.taldarel.dailystatus.Model.CategoryDetails;
import com.taldarel.dailystatus.R;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The launcher: loads the category lists, thumbnails and lyrics from the content server, then
 * opens the home screen.
 */
public class LauncherActivity extends AppCompatActivity {

    /**
     * Static so other screens reuse the same client; it is non-null only after this activity's
     * onCreate has run.
     */
    public static RetrofitInterface retrofitInterface;
    /**
     * Arguments passed to RetrofitInterface calls; of these, only startApi is used in this file.
     */
    public static String startApi = "start";
    public static String particleVideoApi = "particle";
    public static String spectrumVideoApi = "spectrum";
    public static String ringtoneApi = "ringtone";

    /**
     * Filled by fillCategories from the start reply and read by other screens; these lists stay
     * empty until that reply succeeds.
     */
    public static ArrayList<CategoryDetails> listCategory = new ArrayList<>();
    public static ArrayList<CategoryDetails> listLanguage = new ArrayList<>();
    public static ArrayList<CategoryDetails> listParticleCategory = new ArrayList<>();
    public static ArrayList<CategoryDetails> listSpectrumCategory = new ArrayList<>();
    public static ArrayList<CategoryDetails> listCategoryRingtone = new ArrayList<>();

    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // Replies are handed to the main thread, as the screens touch their views from them.
        retrofitInterface = new Retrofit.Builder()
                .baseUrl(getString(R.string.serverUrl))
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .build()
                .create(RetrofitInterface.class);

        startService();
    }

    public void startService() {
        Methods.progressDialogShow(activity);
        // enqueue is asynchronous, and the main-thread executor set above means the dialog and
        // startActivity calls in these callbacks run on the UI thread.
        retrofitInterface.getStartData(startApi).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for an error status, so the string() call throws
                    // and the catch below turns it into the server-error dialog.
                    JSONObject object = new JSONObject(response.body().string());
                    // optString gives "" when "success" is absent, so such a reply counts as a
                    // failure rather than throwing.
                    if (object.optString("success").equals("1")) {
                        // getJSONArray throws if a key is missing, so one absent array sends the
                        // whole reply to the catch; lists already filled before that point keep
                        // their new contents.
                        fillCategories(object.getJSONArray("category"), listCategory);
                        fillCategories(object.getJSONArray("language"), listLanguage);
                        fillCategories(object.getJSONArray("particle_category"), listParticleCategory);
                        fillCategories(object.getJSONArray("spectrum_category"), listSpectrumCategory);
                        fillCategories(object.getJSONArray("ringtone_category"), listCategoryRingtone);
                        fillStrings(object.getJSONArray("thumbs"), MainActivity.listThumbs);
                        fillStrings(object.getJSONArray("lyrics"), MainActivity.listLyrics);
                        Methods.progressDialogClose();
                        // finish takes the launcher off the back stack, so Back from MainActivity
                        // does not return here.
                        startActivity(new Intent(activity, MainActivity.class));
                        finish();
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
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Methods.progressDialogClose();
                Methods.dialogServerError(activity);
            }
        });
    }

    /**
     * Each entry becomes a CategoryDetails with only name and icon, and missing keys become "".
     * optJSONObject returns null for a non-object entry, so the setName call throws and
     * onResponse's catch fails the whole load.
     */
    private void fillCategories(JSONArray array, ArrayList<CategoryDetails> list) {
        list.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            CategoryDetails categoryDetails = new CategoryDetails();
            categoryDetails.setName(object.optString("name"));
            categoryDetails.setIcon(object.optString("icon"));
            list.add(categoryDetails);
        }
    }

    /**
     * Copies each element as a string in server order; the target list is cleared first so a
     * reload replaces it.
     */
    private void fillStrings(JSONArray array, ArrayList<String> list) {
        list.clear();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
    }
}
