/*
 * Lists the mp3 files found under the directory that Methods.getDirectory returns for Ringtone.
 * onCreate builds the adapter around the still-empty list, then calls ringtoneData. ringtoneData
 * walks the directory tree with findRingtones, turns each path into an AudioDetails, reverses the
 * order and attaches the adapter. When nothing is found it shows the empty view instead.
 */
package com.taldarel.dailystatus.Activity.RingtonePackageData;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldarel.dailystatus.Activity.Adapter.RingtoneAdapter;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.Model.AudioDetails;
import com.taldarel.dailystatus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class RingtoneCreationActivity extends AppCompatActivity {

    private ArrayList<String> ringtoneList = new ArrayList<>();
    private ArrayList<AudioDetails> list = new ArrayList<>();
    private RecyclerView rvAudioData;
    private LinearLayoutManager listLayoutManager;
    private RingtoneAdapter ringtoneAdapter;
    private Activity activity;
    private LinearLayout llEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_creation);
        activity = this;

        Methods.toolbar(activity, getResources().getString(R.string.myRingtone));

        llEmpty = findViewById(R.id.llEmpty);
        rvAudioData = findViewById(R.id.rvAudioData);

        listLayoutManager = new LinearLayoutManager(activity);
        rvAudioData.setLayoutManager(listLayoutManager);

        // The adapter is attached only after ringtoneData has filled list, so no change
        // notification is needed.
        ringtoneAdapter = new RingtoneAdapter(activity, list);

        ringtoneData();
    }

    public void ringtoneData() {
        try {
            findRingtones(new File(Methods.getDirectory("Ringtone")), ringtoneList);

            for (int i = 0; i < ringtoneList.size(); i++) {
                String ringtoneUrl = ringtoneList.get(i);

                AudioDetails audioDetails = new AudioDetails();
                audioDetails.setName(getFileNameFromPath(ringtoneUrl));
                audioDetails.setMp3Url(ringtoneUrl);
                // The file path serves as both the play source and the thumbnail source.
                audioDetails.setThumbUrl(ringtoneUrl);

                list.add(audioDetails);
            }

            // Reverses the order in which the directory walk found the files.
            Collections.reverse(list);

            rvAudioData.setAdapter(ringtoneAdapter);

            // The empty view is set only here, because the list is loaded once.
            if (list.size() == 0) {
                llEmpty.setVisibility(View.VISIBLE);
                rvAudioData.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            System.out.println("HHH..." + e.toString());
        }
    }

    void findRingtones(File root, ArrayList<String> listPath) {
        try {
            // listFiles returns null for a missing or unreadable folder. The loop then throws and
            // the catch leaves listPath unchanged, so a missing root ends in the empty view.
            File[] files = root.listFiles();

            for (File singleFile : files) {
                if (singleFile.isDirectory()) {
                    findRingtones(singleFile, listPath);
                } else {
                    // Matches .mp3 anywhere in the path, so song.mp3.tmp, or any file inside a
                    // folder named x.mp3, also counts.
                    if (singleFile.getAbsolutePath().contains(".mp3")) {
                        listPath.add(singleFile.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For /sdcard/Ringtone/tune.mp3 this returns tune. A name starting with a dot, such as .mp3,
     * keeps its dot because pos must be above 0, and a path with no slash is taken whole.
     */
    public String getFileNameFromPath(String path) {
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        int pos = fileName.lastIndexOf(".");
        if (pos > 0) {
            fileName = fileName.substring(0, pos);
        }
        return fileName;
    }
}
