/*
 * Shows a strip of languages above a grid of video statuses for the first entry in
 * LauncherActivity.listLanguage, and loads an interstitial ad that is shown as soon as it arrives.
 * onCreateView requests the ad, binds the views and a CategoryAdapter over the language list, then
 * calls particleVideoService. That method posts the first language's name to the video API with a
 * progress dialog, parses the JSON reply into the list field and hands it to setRecyclerView.
 * setRecyclerView sets up the mixed-width grid, the back-to-top button, endless scrolling and the
 * tap handler that starts VideoStatusPlayerActivity. Tapping a language opens
 * CategoryVideoListActivity with that name.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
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

public class LanguageVideoFragment extends Fragment {

    private Activity activity;
    private RecyclerView rvCategory,rvVideoData;
    private CategoryAdapter categoryAdapter;
    private VideoStatusAdapter videoAdapter;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * Backing data for the video grid; the reply handler clears and refills it, setRecyclerView
     * shuffles it, and each load-more doubles it.
     */
    private ArrayList<VideoDetails> list = new ArrayList<>();
    private ImageView imgTop;

    public LanguageVideoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_language_video, container, false);
        activity = getActivity();
        // The ad is requested on each view creation, before any views are bound, and shows over
        // the screen when it loads.
        AdmobInterstitial();

        rvCategory = view.findViewById(R.id.rvCategory);
        rvVideoData = view.findViewById(R.id.rvVideoData);
        imgTop = view.findViewById(R.id.imgTop);


        linearLayoutManager = new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false);
        rvCategory.setLayoutManager(linearLayoutManager);
        categoryAdapter = new CategoryAdapter(activity, LauncherActivity.listLanguage, new CategoryAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Names from the shared language list have "%20" turned into spaces, so
                // "Hindi%20Songs" is passed as "Hindi Songs".
                String category = LauncherActivity.listLanguage.get(position).getName().replaceAll("%20", " ");
                Intent intent = new Intent(activity,CategoryVideoListActivity.class);
                intent.putExtra("category", category);
                startActivity(intent);
            }
        });
        rvCategory.setAdapter(categoryAdapter);
        particleVideoService();
        return view;
    }

    /**
     * Builds a new interstitial with the unit id from string resources, requests an ad and shows
     * it from onAdLoaded; the other callbacks do nothing, so a failed load leaves the screen
     * unchanged. Exceptions from setup are printed and do not stop the fragment from building its
     * views.
     */
    public void AdmobInterstitial(){
        try {
            final InterstitialAd mInterstitialAdmob = new InterstitialAd(activity);
            mInterstitialAdmob.setAdUnitId(getResources().getString(R.string.admobInterstitialAd));
            mInterstitialAdmob.loadAd(new AdRequest.Builder().build());
            mInterstitialAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Showing happens only after a successful load, so no empty ad is ever
                    // displayed.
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
        }catch (Exception e){
            System.out.println(""+e.toString());
        }
    }

    public void particleVideoService(){
        // Every branch below closes this dialog, whether the grid is built, the reply is rejected,
        // parsing throws or the call fails.
        Methods.progressDialogShow(activity);
        Call<ResponseBody> call =  LauncherActivity.retrofitInterface.postParticleVideoApi(
                LauncherActivity.particleVideoApi,LauncherActivity.listLanguage.get(0).getName());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    // A missing "success" field reads as an empty string here and takes the error
                    // branch.
                    if(object.optString("success").equals("1")){
                        // An absent key yields null from optJSONArray, and the length call then
                        // throws into the catch below.
                        JSONArray array = object.optJSONArray(LauncherActivity.listLanguage.get(0).getName());
                        // A recreated view loads again into this fragment's list.
                        list.clear();
                        for(int i=0;i<array.length();i++) {
                            JSONObject jsonObject = array.optJSONObject(i);
                            jsonObject.optString("id");
                            // The webm URL also provides the video's display name, while
                            // "videourl1" is what the player receives.
                            String webmUrl = jsonObject.optString("videourl");
                            String videoUrl = jsonObject.optString("videourl1");
                            VideoDetails datum = new VideoDetails();
                            datum.setName(Methods.getVideoNameFromUrl(webmUrl));
                            datum.setVideoUrl(videoUrl);
                            datum.setWebmUrl(webmUrl);
                            list.add(datum);
                        }
                        // The list itself is passed in, which makes categoryList in the load-more
                        // listener the same object.
                        setRecyclerView(list);
                        Methods.progressDialogClose();
                    }else{
                        Methods.progressDialogClose();
                        Methods.dialogServerError(activity);
                    }
                }
                catch (Exception e){
                    // A null body on an error status or malformed JSON ends here with the
                    // server-error dialog.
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
        // Cells use 4 of 8 spans, two per row, except every seventh item, which fills the row.
        gridLayoutManager = new GridLayoutManager(activity,8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For position 13, 13 % 7 is 6, so it spans all 8 columns; position 12 gives 5 and
                // takes 4.
                return position % 7 == 6 ? 8 : 4;
            }
        });
        rvVideoData.setLayoutManager(gridLayoutManager);

        rvVideoData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int visibility;
                // The top button hides only while item 0 is fully in view; -1, returned when no
                // item is fully visible, also shows it.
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
                    // Appending the list to itself repeats the current contents: with 30 items,
                    // count is 30 and 30 insertions are announced from index 30.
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
        // Shuffling comes before the adapter is built; the tap handler reads positions from this
        // same list, so taps map to the shuffled order.
        Collections.shuffle(list);
        videoAdapter = new VideoStatusAdapter(activity, list, new VideoStatusAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v,int position) {
                // With no connection the player is not opened and a no-internet dialog appears
                // instead.
                if(Methods.isNetworkConnected()){
                    String videoName = list.get(position).getName();
                    Intent intent = new Intent(activity,VideoStatusPlayerActivity.class);
                    // CLEAR_TOP reuses a player already in the task by closing the activities
                    // above it.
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
