/*
 * Shows a horizontal strip of categories above a grid of video statuses for the first category in
 * LauncherActivity.listCategory. onCreateView binds the views and a CategoryAdapter over that
 * shared list, then particleVideoService posts the first category's name to the video API while a
 * progress dialog is up. A reply with success "1" fills the list field and passes it to
 * setRecyclerView, which builds the grid, the back-to-top button, the endless-scroll append and
 * the tap handler that opens the player. Tapping a category opens CategoryVideoListActivity for
 * that category instead.
 */
package com.taldarel.dailystatus.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldarel.dailystatus.Activity.Adapter.CategoryAdapter;
import com.taldarel.dailystatus.Activity.Adapter.VideoStatusAdapter;
import com.taldarel.dailystatus.Activity.LauncherActivity;
import com.taldarel.dailystatus.Activity.VideoStatusPlayerActivity;
import com.taldarel.dailystatus.CommonData.ContinueScrollRecyclerView;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.Model.VideoDetails;
import com.taldarel.dailystatus.R;
import com.taldarel.dailystatus.VidePackgData.CategoryVideoListActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryVideoFragment extends Fragment {

    private Activity activity;
    private RecyclerView rvCategory,rvVideoData;
    private CategoryAdapter categoryAdapter;
    private VideoStatusAdapter videoAdapter;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * Videos of the current load in the order the grid shows them; cleared and refilled by each
     * successful response, shuffled once in setRecyclerView and grown by each load-more.
     */
    private ArrayList<VideoDetails> list = new ArrayList<>();
    private ImageView imgTop;

    public CategoryVideoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_category_video, container, false);
        activity = getActivity();

        rvCategory = view.findViewById(R.id.rvCategory);
        rvVideoData = view.findViewById(R.id.rvVideoData);
        imgTop = view.findViewById(R.id.imgTop);


        linearLayoutManager = new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false);
        rvCategory.setLayoutManager(linearLayoutManager);
        categoryAdapter = new CategoryAdapter(activity, LauncherActivity.listCategory, new CategoryAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Each "%20" in the stored name becomes a space before it is passed on, so
                // "Good%20Morning" is sent as "Good Morning".
                String category = LauncherActivity.listCategory.get(position).getName().replaceAll("%20", " ");
                Intent intent = new Intent(activity,CategoryVideoListActivity.class);
                intent.putExtra("category", category);
                startActivity(intent);
            }
        });
        rvCategory.setAdapter(categoryAdapter);
        // Loading starts on every view creation, and each successful response refills the same
        // list field.
        particleVideoService();
        return view;
    }

    public void particleVideoService(){
        // The dialog opened here is closed on every outcome below: after the grid is built, on a
        // reply other than "1", on any exception while parsing, and on network failure.
        Methods.progressDialogShow(activity);
        // The request carries the first category's name, so listCategory must hold at least one
        // entry when the view is created.
        Call<ResponseBody> call =  LauncherActivity.retrofitInterface.postParticleVideoApi(
                LauncherActivity.particleVideoApi,LauncherActivity.listCategory.get(0).getName());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if(object.optString("success").equals("1")){
                        // Videos sit under a key equal to the requested category name; if that key
                        // is missing, optJSONArray returns null and the length call throws, which
                        // the catch turns into the server-error dialog.
                        JSONArray array = object.optJSONArray(LauncherActivity.listCategory.get(0).getName());
                        list.clear();
                        for(int i=0;i<array.length();i++) {
                            JSONObject jsonObject = array.optJSONObject(i);
                            jsonObject.optString("id");
                            // "videourl" is kept as the webm URL and also yields the display name,
                            // while "videourl1" becomes the URL handed to the player on tap.
                            String webmUrl = jsonObject.optString("videourl");
                            String videoUrl = jsonObject.optString("videourl1");
                            VideoDetails datum = new VideoDetails();
                            datum.setName(Methods.getVideoNameFromUrl(webmUrl));
                            datum.setVideoUrl(videoUrl);
                            datum.setWebmUrl(webmUrl);
                            list.add(datum);
                        }
                        setRecyclerView(list);
                        Methods.progressDialogClose();
                    }else{
                        Methods.progressDialogClose();
                        Methods.dialogServerError(activity);
                    }
                }
                catch (Exception e){
                    // Any failure while reading or parsing the body, including a null body on an
                    // error status, shows the same dialog as a reply other than "1".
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

    public void setRecyclerView(final Collection<? extends VideoDetails> categoryList){
        // Eight spans per row: ordinary cells take 4, so two share a row, and every seventh item
        // takes all 8.
        gridLayoutManager = new GridLayoutManager(activity,8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions 0 to 5 fill three rows of two, position 6 (6 % 7 == 6) spans the full
                // row, then 7 to 12 pair up and 13 is full width again.
                return position % 7 == 6 ? 8 : 4;
            }
        });
        rvVideoData.setLayoutManager(gridLayoutManager);

        rvVideoData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int visibility;
                // The button appears once item 0 is no longer fully visible; when no item is fully
                // visible the call returns -1, which also shows it.
                visibility = (gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 0)?  View.GONE : View.VISIBLE;
                imgTop.setVisibility(visibility);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // categoryList is this same list, so each load-more appends a copy of the current
        // contents: 20 items become 40, and the adapter is told of 20 insertions starting at index
        // 20.
        rvVideoData.setOnScrollListener(new ContinueScrollRecyclerView(gridLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                try{
                    int count = videoAdapter.getItemCount();
                    list.addAll(categoryList);
                    videoAdapter.notifyItemRangeInserted(count, videoAdapter.getItemCount() - count);
                    videoAdapter.getThumb();
                    videoAdapter.getLyric();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        imgTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvVideoData.smoothScrollToPosition(0);
            }
        });
        // The list is shuffled before the adapter is built, and the tap handler reads the same
        // list by position, so the video opened matches the cell tapped.
        Collections.shuffle(list);
        videoAdapter = new VideoStatusAdapter(activity, list, new VideoStatusAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v,int position) {
                if(Methods.isNetworkConnected()){
                    String videoName = list.get(position).getName();
                    Intent intent = new Intent(activity,VideoStatusPlayerActivity.class);
                    // If a player is already in the task, CLEAR_TOP closes the activities above it
                    // rather than stacking a new one on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("name",videoName);
                    intent.putExtra("videoUrl",(list.get(position).getVideoUrl()));
                    activity.startActivity(intent);
                }
                else {
                    Methods.dialogNoInternet(activity,false);
                }
            }
        });
        rvVideoData.setAdapter(videoAdapter);
    }
}
