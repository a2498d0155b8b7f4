/*
 * onCreate sets the toolbar, raises AppController.isDownloaded, builds the 8-span grid and a
 * VideoStatusAdapter over list, and then calls videoData. videoData fills list through findVideos
 * and attaches the adapter. Tapping an item opens VideoStatusPlayerActivity with the entry's name
 * and path, but only while Methods.isNetworkConnected reports a connection; otherwise a
 * no-internet dialog appears.
 */
package com.taldarel.dailystatus.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldarel.dailystatus.Activity.Adapter.VideoStatusAdapter;
import com.taldarel.dailystatus.CommonData.AppController;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.Model.VideoDetails;
import com.taldarel.dailystatus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the saved video statuses found in Methods.getDirectory("VideoStatus") in the grid pattern of
 * MyCreationActivity.
 */
public class VideoStatusCreationActivity extends AppCompatActivity {

    private Activity activity;
    private LinearLayout llEmpty;
    private RecyclerView rvVideoData;
    private GridLayoutManager gridLayoutManager;
    private VideoStatusAdapter verticalVideoAdapter;
    private ArrayList<String> videoList = new ArrayList<>();
    private ArrayList<VideoDetails> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_status_creation);
        activity = this;

        Methods.toolbar(activity,getResources().getString(R.string.myVideoStatus));

        // Set to true each time this screen is created; nothing here sets it back.
        AppController.isDownloaded = true;

        llEmpty = findViewById(R.id.llEmpty);
        rvVideoData = findViewById(R.id.rvVideoData);

        gridLayoutManager = new GridLayoutManager(activity,8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Six half-width items (4 of 8 spans) are followed by one full-width item at each
                // position p with p % 7 == 6, for example 6, 13 and 20.
                if (position%7==6) return 8;
                else return 4;
            }
        });
        rvVideoData.setLayoutManager(gridLayoutManager);

        verticalVideoAdapter = new VideoStatusAdapter(activity,list, new VideoStatusAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // The player opens only while connected; offline, the tap shows the no-internet
                // dialog instead.
                if (Methods.isNetworkConnected()){

                    String name = list.get(position).getName();

                    Intent intent = new Intent(activity, VideoStatusPlayerActivity.class);
                    // If a VideoStatusPlayerActivity is already in the task, the activities above
                    // it are finished, so no second player stacks on top of the first.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("name",name);
                    intent.putExtra("videoUrl",list.get(position).getVideoUrl());
                    activity.startActivity(intent);

                }else {

                    Methods.dialogNoInternet(activity,false);
                }

            }
        });


        // Called after the adapter is built, because videoData attaches it.
        videoData();

    }


    /**
     * Fills list with one VideoDetails per .mp4 path. Each entry is named by getFileNameFromPath
     * and uses the path as both video and thumb URL; unlike MyCreationActivity, no webm URL is
     * set. The list is reversed before the adapter is attached, and an empty result swaps the grid
     * for llEmpty.
     */
    public void videoData(){

        try {

            // The player saves here; rootDir itself also holds the made videos and the templates.
            File downloadDirectory = new File(Methods.getDirectory("VideoStatus"));
            findVideos(downloadDirectory, videoList);

            for (int i = 0; i<videoList.size();i++){

                String videoUrl = videoList.get(i);
                VideoDetails videoDetails = new VideoDetails();
                videoDetails.setName(getFileNameFromPath(videoUrl));
                videoDetails.setVideoUrl(videoUrl);
                videoDetails.setThumbUrl(videoUrl);

                list.add(videoDetails);

            }

            Collections.reverse(list);
            rvVideoData.setAdapter(verticalVideoAdapter);

            if (list.size()==0){
                llEmpty.setVisibility(View.VISIBLE);
                rvVideoData.setVisibility(View.GONE);
            }

        }catch (Exception e){
            System.out.println("HHH..."+e.toString());
        }

    }

    /**
     * Recursive depth-first search that collects paths containing ".mp4". A null listFiles result
     * for a missing folder lands in the catch, so that folder adds nothing.
     */
    void findVideos(File folder, ArrayList<String> videoList) {

        try{
            for (File file : folder.listFiles()) {
                if (file.isDirectory()){
                    findVideos(file,videoList);
                }else {
                    if (file.getAbsolutePath().contains(".mp4")){
                        videoList.add(file.getAbsolutePath());
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns the last path segment without its final extension: "/a/VideoStatus/hello.mp4" gives
     * "hello". A name whose only dot is its first character is kept whole.
     */
    public String getFileNameFromPath(String path){

        String mainName = path.substring(path.lastIndexOf("/") + 1);
        int index = mainName.lastIndexOf(".");
        String fileName = index > 0 ? mainName.substring(0, index) : mainName;

        return fileName;
    }


}
