/*
 * Lets the user pick photos from one device album at a time, then go on. On create it asks for the
 * image-reading permission that suits the SDK level. Once that is granted, AppController loads the
 * albums, the spinner lists their names, and each choice sets AppController's selected folder,
 * which the grid's adapter then shows. Done reads the selection from AppController: under two
 * images shows a toast, otherwise it returns RESULT_OK to the caller or starts a new preview.
 */
package com.taldarel.dailystatus.ImageSelectePackgeData;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldarel.dailystatus.Activity.ImagePreviewActivity;
import com.taldarel.dailystatus.CommonData.AppController;
import com.taldarel.dailystatus.CommonData.ImageCreator.ImageAlbumAdapter;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.R;

/**
 * The photo picker: the images of the chosen album; done goes on to the preview, or back to it
 * ("extra_from_preview") with RESULT_OK.
 */
public class ImageSelectActivity extends AppCompatActivity {

    private Activity activity;
    private AppController application;
    private ImageAlbumAdapter albumAdapter;
    private Spinner spAlbum;
    private boolean isFromPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        activity = this;
        application = AppController.getContext();
        // True when the caller wants a result back; it decides whether done finishes this screen
        // or opens a new preview.
        isFromPreview = getIntent().getBooleanExtra("extra_from_preview", false);

        Methods.toolbar(activity, getResources().getString(R.string.selectImage));

        spAlbum = findViewById(R.id.spAlbum);
        RecyclerView rvImages = findViewById(R.id.rvImages);
        rvImages.setLayoutManager(new GridLayoutManager(activity, 4));
        albumAdapter = new ImageAlbumAdapter(activity);
        rvImages.setAdapter(albumAdapter);

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the selection kept in AppController rather than anything held by this
                // screen, so images chosen before this screen opened count too.
                if (application.getSelectedImages().size() < 2) {
                    Toast.makeText(activity, "Select at least 2 images to create video.", Toast.LENGTH_SHORT).show();
                } else if (isFromPreview) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The picker is not finished here, so back from the preview returns to it with
                    // the same selection.
                    startActivity(new Intent(activity, ImagePreviewActivity.class));
                }
            }
        });

        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            showAlbums();
        } else {
            // The answer arrives in onRequestPermissionsResult; until then the spinner and grid
            // stay empty.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since a single permission is asked for here; on refusal
        // nothing is loaded and the screen stays empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showAlbums();
        }
    }

    private void showAlbums() {
        application.loadAlbums();
        albumAdapter.notifyDataSetChanged();
        spAlbum.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, application.getFolderNames()));
        spAlbum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Names and ids are matched by position, so both lists must keep the same order
                // and length. The spinner also fires this for its first item once it is laid out,
                // so the first album shows without a tap.
                application.setSelectedFolderId(application.getFolderIds().get(position));
                albumAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
