/*
 * Plays the audio file whose path arrives as "ringtonePath" as soon as the screen opens and shows
 * its file name without the extension. One button toggles pause and resume, and the player is
 * released when the screen is destroyed.
 */
package com.taldarel.dailystatus.Activity.RingtonePackageData;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.R;

import java.io.File;

/**
 * Plays a downloaded ringtone ("ringtonePath"), with a play/pause control.
 */
public class RingtonePlayerActivity extends AppCompatActivity {

    private MediaPlayer mediaPlayer;
    private Button btnPlayPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_player);
        Methods.toolbar(this, getResources().getString(R.string.ringtone));

        String ringtonePath = getIntent().getStringExtra("ringtonePath");
        // The title drops the extension: for ".../Rain Song.mp3" the name is "Rain Song.mp3", and
        // the substring up to lastIndexOf('.') gives "Rain Song".
        String name = new File(ringtonePath).getName();
        ((TextView) findViewById(R.id.tvName)).setText(name.substring(0, name.lastIndexOf('.')));

        btnPlayPause = findViewById(R.id.btnPlayPause);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(ringtonePath);
            // prepare is synchronous, so calling start right after it is valid; an error here is
            // only logged, which leaves the player unstarted.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch follows the player's real state rather than a stored flag, so the
                // label always names the action the next tap performs.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btnPlayPause.setText(R.string.play);
                } else {
                    mediaPlayer.start();
                    btnPlayPause.setText(R.string.pause);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Frees the player's native resources before the activity is torn down.
        mediaPlayer.release();
        super.onDestroy();
    }
}
