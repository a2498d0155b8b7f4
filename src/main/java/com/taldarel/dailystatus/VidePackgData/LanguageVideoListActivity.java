/*
 * Shows the videos for the name given in the "category" intent extra in a grid of two cells per
 * row, where every seventh position fills a row alone. onCreate sets the toolbar title and calls
 * particleVideoService, which posts the name to the video endpoint. On a reply whose success flag
 * is "1", it fills list and builds the grid through setRecyclerView. Near the end of the grid, the
 * loaded list is appended to itself instead of fetching another page, and a top button scrolls
 * back to the start.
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

public class LanguageVideoListActivity extends AppCompatActivity {

    private Activity activity;
    private RecyclerView rvVideoData;
    private Intent intent;
    private String category;

    private VideoStatusAdapter videoAdapter;

    private ArrayList<VideoDetails> list = new ArrayList<>();
    private ImageView imgTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_video_list);

        activity = this;

        // getExtras() is null when the activity is started without extras, and this line then
        // throws; the caller must supply a "category" string.
        category = getIntent().getExtras().getString("category");

        Methods.toolbar(activity, category);

        rvVideoData = findViewById(R.id.rvVideoData);
        imgTop = findViewById(R.id.imgTop);
        particleVideoService();
    }

    public void particleVideoService() {

        // The dialog is closed on every path: after the grid is built, when the flag is not "1",
        // in the catch, and in onFailure.
        Methods.progressDialogShow(activity);

        Call<ResponseBody> getCall = LauncherActivity.retrofitInterface.postParticleVideoApi(LauncherActivity.particleVideoApi, category);
        getCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body on an error status, bad JSON, or a missing array (optJSONArray
                    // gives null) throws here or in the loop and ends in the server-error dialog.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.optString("success").equals("1")) {

                        // The video array's key is the requested name itself, e.g. a request for
                        // "Hindi" reads the "Hindi" array.
                        JSONArray videoArray = jsonObject.optJSONArray(category);
                        for (int i = 0; i < videoArray.length(); i++) {

                            JSONObject obj = videoArray.optJSONObject(i);

                            obj.optString("id");

                            // videourl gives the displayed name and the webm URL; videourl1 is the
                            // URL the player opens.
                            String webmUrl = obj.optString("videourl");
                            String videoUrl = obj.optString("videourl1");

                            VideoDetails video = new VideoDetails();
                            video.setName(Methods.getVideoNameFromUrl(webmUrl));
                            video.setVideoUrl(videoUrl);
                            video.setWebmUrl(webmUrl);

                            list.add(video);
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

    private GridLayoutManager gridLayoutManager;

    public void setRecyclerView() {
        gridLayoutManager = new GridLayoutManager(activity, 8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows hold two cells of 4 spans; positions 6, 13, 20 and so on take all 8 and
                // fill a row alone.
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
                // The top button stays visible whenever position 0 is not fully on screen,
                // including the -1 returned when no cell is fully visible.
                imgTop.setVisibility(gridLayoutManager.findFirstCompletelyVisibleItemPosition() != 0 ? View.VISIBLE : View.GONE);
            }

        });
        // RecyclerView keeps this listener apart from the one added above, so both fire on each
        // scroll.
        rvVideoData.setOnScrollListener(new ContinueScrollRecyclerView(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {

                try {
                    // Doubles the list in place, because ArrayList.addAll copies its argument
                    // first; 20 videos become 40, with the second half repeating the first. The
                    // item count is read before and after, so the notified range covers exactly
                    // the added cells.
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

        // Shuffled before the adapter is created, so each load shows a new order; the adapter and
        // the click handler below refer to this same list.
        Collections.shuffle(list);
        videoAdapter = new VideoStatusAdapter(activity, list, new VideoStatusAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                if (Methods.isNetworkConnected()) {
                    // The name and playback URL both come from the list entry at the video index
                    // the adapter reports.
                    String name = list.get(position).getName();
                    Intent intent = new Intent(activity, VideoStatusPlayerActivity.class);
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
}
