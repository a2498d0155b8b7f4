/*
 * Routes the five home buttons to their screens through one shared click handler. It also holds
 * static data that other screens read: the thumbnail and lyric lists the launcher fills, and a
 * flag set just before the status maker or spectrum screen opens, which tells later screens which
 * of the two flows is in progress.
 */
package com.taldarel.dailystatus.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.taldarel.dailystatus.Activity.RingtonePackageData.RingtoneActivity;
import com.taldarel.dailystatus.Activity.SpectrumPackagData.SpectrumVideoActivity;
import com.taldarel.dailystatus.ParticleNew.Activity.ParticleVideoActivity;
import com.taldarel.dailystatus.R;

import java.util.ArrayList;

/**
 * The home screen: one entry for each section.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /** Thumbnails and lyric images the video grids show, filled by LauncherActivity. */
    public static ArrayList<String> listThumbs = new ArrayList<>();
    public static ArrayList<String> listLyrics = new ArrayList<>();
    /** True on the spectrum way, where the preview may change the song; false for the status maker. */
    public static boolean intChkedSpectrumLyrical = false;

    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;

        // All five buttons share this activity's onClick, which dispatches on the view id; a new
        // button needs both a line here and a case there.
        findViewById(R.id.btnVideoStatus).setOnClickListener(this);
        findViewById(R.id.btnStatusMaker).setOnClickListener(this);
        findViewById(R.id.btnSpectrum).setOnClickListener(this);
        findViewById(R.id.btnRingtone).setOnClickListener(this);
        findViewById(R.id.btnMyCreation).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnVideoStatus:
                startActivity(new Intent(activity, VideoStatusActivity.class));
                break;
            case R.id.btnStatusMaker:
                // The flag is written before startActivity so it already holds the right value
                // when the next screen reads it. Nothing in this file resets it, so it keeps its
                // value until the other of the two buttons is tapped.
                intChkedSpectrumLyrical = false;
                startActivity(new Intent(activity, ParticleVideoActivity.class));
                break;
            case R.id.btnSpectrum:
                intChkedSpectrumLyrical = true;
                // Same ordering as above: the flag is set to true before the spectrum screen
                // starts.
                startActivity(new Intent(activity, SpectrumVideoActivity.class));
                break;
            case R.id.btnRingtone:
                startActivity(new Intent(activity, RingtoneActivity.class));
                break;
            case R.id.btnMyCreation:
                startActivity(new Intent(activity, MyCreationActivity.class));
                break;
        }
    }
}
