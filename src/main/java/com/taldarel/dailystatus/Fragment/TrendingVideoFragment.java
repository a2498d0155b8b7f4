/*
 * Shows a grid of video statuses for the fixed category "Love", with a back-to-top button and
 * endless scrolling. onCreateView binds the grid and button and calls particleVideoService, which
 * posts "Love" to the video API with a progress dialog up and parses the reply's "Love" array into
 * the list field. On success setRecyclerView lays out the grid, wires the scroll and tap listeners
 * and attaches a VideoStatusAdapter over that list. Any failure closes the dialog and shows a
 * server-error dialog.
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

public class TrendingVideoFragment extends Fragment {

    private Activity activity;
    private RecyclerView rvVideoData;
    private VideoStatusAdapter videoAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Videos for the grid; each successful reply clears and refills it, setRecyclerView shuffles
     * it once, and load-more appends its own contents to it.
     */
    private ArrayList<VideoDetails> list = new ArrayList<>();
    private ImageView imgTop;

    public TrendingVideoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_trending_video, container, false);
        activity = getActivity();


        rvVideoData = view.findViewById(R.id.rvVideoData);
        imgTop = view.findViewById(R.id.imgTop);
        // Each view creation sends the request again and refills the list kept in this
        // fragment.
        particleVideoService();
        return view;
    }

    public void particleVideoService(){
        Methods.progressDialogShow(activity);
        // The category is fixed here and must match the key read from the reply below.
        Call<ResponseBody> call =  LauncherActivity.retrofitInterface.postParticleVideoApi(LauncherActivity.particleVideoApi,"Love");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if(object.optString("success").equals("1")){
                        // A missing "Love" key yields null, and the loop's length call throws into
                        // the catch, which shows the server-error dialog.
                        JSONArray array = object.optJSONArray("Love");
                        list.clear();
                        for(int i=0;i<array.length();i++) {
                            JSONObject jsonObject = array.optJSONObject(i);
                            jsonObject.optString("id");
                            // "videourl" is stored as the webm URL and gives the display name;
                            // "videourl1" is the URL the player receives.
                            String webmUrl = jsonObject.optString("videourl");
                            String videoUrl = jsonObject.optString("videourl1");
                            VideoDetails datum = new VideoDetails();
                            datum.setName(Methods.getVideoNameFromUrl(webmUrl));
                            datum.setVideoUrl(videoUrl);
                            datum.setWebmUrl(webmUrl);
                            list.add(datum);
                        }
                        // The grid is built before the dialog closes, so an exception during setup
                        // still reaches the catch and closes it there.
                        setRecyclerView();
                        Methods.progressDialogClose();
                    }else{
                        Methods.progressDialogClose();
                        Methods.dialogServerError(activity);
                    }
                }
                catch (Exception e){
                    // Parsing errors and a null body on an error status both end in the same
                    // dialog as a reply whose success is not "1".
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

    public void setRecyclerView(){
        // Eight spans per row: most cells take 4, so two sit side by side, and every seventh item
        // fills the row.
        gridLayoutManager = new GridLayoutManager(activity,8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 6 gives 6 % 7 == 6 and spans 8; positions 0 to 5 give 4 and form three
                // pairs above it.
                return position % 7 == 6 ? 8 : 4;
            }
        });
        rvVideoData.setLayoutManager(gridLayoutManager);

        rvVideoData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int visibility;
                // The top button shows once item 0 is not fully visible, and also when the call
                // returns -1 because no item is fully visible.
                visibility = (gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 0)?  View.GONE : View.VISIBLE;
                imgTop.setVisibility(visibility);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        rvVideoData.setOnScrollListener(new ContinueScrollRecyclerView(gridLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                try{
                    int count = videoAdapter.getItemCount();
                    // Adding the list to itself doubles it: 14 items become 28, and the adapter is
                    // told of 14 insertions starting at index 14.
                    list.addAll(list);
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
        // The shuffle runs before the adapter is created, and taps read the same list by position,
        // so the opened video matches the cell.
        Collections.shuffle(list);
        videoAdapter = new VideoStatusAdapter(activity, list, new VideoStatusAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v,int position) {
                // Without a connection, a no-internet dialog is shown and no player is started.
                if(Methods.isNetworkConnected()){
                    String videoName = list.get(position).getName();
                    Intent intent = new Intent(activity,VideoStatusPlayerActivity.class);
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
