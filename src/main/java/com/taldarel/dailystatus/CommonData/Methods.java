package com.taldarel.dailystatus.CommonData;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.taldarel.dailystatus.R;

import java.io.File;

/**
 * Helpers shared by the screens: toolbar, app folders, progress and error dialogs, network state.
 */
public class Methods {

    /** The app's own folder; AppController sets it when the app starts. */
    public static String rootDir;

    /**
     * Only one progress dialog at a time; progressDialogShow closes the last before making
     * another.
     */
    private static ProgressDialog progressDialog;

    /** Sets the layout's toolbar as the action bar, with the title and a back arrow. */
    public static void toolbar(final Activity activity, String title) {
        // The activity must be an AppCompatActivity whose layout holds R.id.toolbar, or the cast
        // or the listener call fails.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ((AppCompatActivity) activity).getSupportActionBar().setTitle(title);
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow acts like the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /** The folder of that name under rootDir, made if missing, with a separator at the end. */
    public static String getDirectory(String name) {
        File dir = new File(rootDir, name);
        // An existing folder is fine: mkdirs then just returns false.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static void progressDialogShow(Activity activity) {
        // Dismisses any earlier dialog so it isn't left on screen with nothing holding it.
        progressDialogClose();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.loading));
        // Back cannot dismiss it; only progressDialogClose does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void progressDialogClose() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a second close does nothing.
        progressDialog = null;
    }

    /** Says the server could not be read; OK leaves the screen, which has nothing to show. */
    public static void dialogServerError(final Activity activity) {
        // Not cancelable: OK is the only way out, and it finishes the activity.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.serverError)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    /** Says there is no connection; OK leaves the screen when isFinish is true. */
    public static void dialogNoInternet(final Activity activity, final boolean isFinish) {
        // Cancelable, unlike the server error: back dismisses it and keeps the screen open.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.noInternet)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isFinish) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    public static boolean isNetworkConnected() {
        // Uses the application context, so no activity is needed.
        ConnectivityManager manager = (ConnectivityManager) AppController.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null; a network that exists but isn't connected also gives
        // false.
        return info != null && info.isConnected();
    }

    /** The URL's last path segment without its extension: ".../Happy%20Day.mp4" gives "Happy%20Day". */
    public static String getVideoNameFromUrl(String url) {
        // With no slash, lastIndexOf gives -1 and the whole string is kept.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name like ".mp4" whole and leaves a name without a dot unchanged.
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
