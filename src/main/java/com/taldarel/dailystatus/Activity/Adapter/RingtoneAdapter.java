/*
 * Lists ringtones that can be downloaded into the app's "Ringtone" directory and opened in
 * RingtonePlayerActivity. Binding picks each row's controls from whether its file already exists
 * and whether the row is the one downloading. Tapping a row opens the player for a saved file or
 * starts a PRDownloader download, and the isDownloading flag shared by all rows allows one
 * download at a time. Download callbacks reach the row's current holder through the RecyclerView
 * stored in onAttachedToRecyclerView. Completion switches the row to its use button instead of
 * leaving the screen.
 */
package com.taldarel.dailystatus.Activity.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.taldarel.dailystatus.Activity.RingtonePackageData.RingtonePlayerActivity;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.Model.AudioDetails;
import com.taldarel.dailystatus.R;

import java.io.File;
import java.util.ArrayList;

public class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Captured in onAttachedToRecyclerView; the download callbacks need it to reach the holder
     * that now shows a row.
     */
    RecyclerView mRecyclerView;
    private int ITEM_DATA = 0;
    private Activity activity;
    /**
     * Shared by every row: set when a download starts, cleared on completion or error, and checked
     * by both click handlers.
     */
    private boolean isDownloading = false;
    /** The row whose ringtone is downloading, or -1. */
    private int downloadPosition = -1;
    private ArrayList<AudioDetails> list;

    /**
     * Stores the caller's list, and both binding and the row click read entries from it by
     * position.
     */
    public RingtoneAdapter(Activity ctx, ArrayList<AudioDetails> list) {
        this.activity = ctx;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ITEM_DATA) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ringtone, parent, false);
            viewHolder = new ItemHolder(view);
        }
        return viewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        int viewType = getItemViewType(position);

        if (viewType == ITEM_DATA) {
            final ItemHolder itemHolder = (ItemHolder) holder;

            // %20 in the name becomes a space, and the result is both the shown title and the
            // saved file's base name.
            String ringtoneName = list.get(position).getName().replaceAll("%20", " ");
            itemHolder.tvTitle.setText(ringtoneName);

            // Built the same way as ringtoneFile in the row click, so this exists check and the
            // download target name the same file.
            final String audioFile = Methods.getDirectory("Ringtone") + ringtoneName + ".mp3";
            final File destFile = new File(audioFile);

            // Every control's visibility is set in each branch because recycled holders keep
            // state from earlier rows.
            if (destFile.exists()) {
                itemHolder.imgUse.setVisibility(View.VISIBLE);
                itemHolder.progressBar.setVisibility(View.GONE);
                itemHolder.tvPercentage.setVisibility(View.GONE);
                itemHolder.imgDownload.setVisibility(View.GONE);
            } else if (position == downloadPosition) {
                itemHolder.imgUse.setVisibility(View.GONE);
                itemHolder.progressBar.setVisibility(View.VISIBLE);
                itemHolder.tvPercentage.setVisibility(View.VISIBLE);
                itemHolder.imgDownload.setVisibility(View.GONE);
            } else {
                itemHolder.imgUse.setVisibility(View.GONE);
                itemHolder.progressBar.setVisibility(View.GONE);
                itemHolder.tvPercentage.setVisibility(View.GONE);
                itemHolder.imgDownload.setVisibility(View.VISIBLE);
            }

            // The use button appears only when the file exists, so a tap opens the player at once
            // unless some download is running.
            itemHolder.imgUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDownloading) {
                        Toast.makeText(activity, "Please wait until another download is complete.", Toast.LENGTH_SHORT).show();
                    } else {

                        // The player receives the file's full path in the ringtonePath extra.
                        Intent intent = new Intent(activity, RingtonePlayerActivity.class);
                        intent.putExtra("ringtonePath", audioFile);
                        activity.startActivity(intent);
                    }
                }
            });

            // Cleared on every bind because a recycled holder may still show another row's
            // progress.
            itemHolder.progressBar.setMax(100);
            itemHolder.progressBar.setProgress(0);
            itemHolder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The entry and its file are read again at tap time, so a file saved after
                    // binding is opened instead of fetched twice.
                    final AudioDetails data = list.get(position);
                    String name = data.getName().replaceAll("%20", " ");
                    itemHolder.tvTitle.setText(name);

                    final String ringtoneFile = Methods.getDirectory("Ringtone") + name + ".mp3";
                    final File destFile = new File(ringtoneFile);

                    if (isDownloading) {
                        Toast.makeText(activity, "Please wait until another download is complete.", Toast.LENGTH_SHORT).show();
                    } else {

                        // An existing file goes to the player with the same extra the use button
                        // sends. Otherwise the row switches to progress and the download starts.
                        if (destFile.exists()) {

                            Intent intent = new Intent(activity, RingtonePlayerActivity.class);
                            intent.putExtra("ringtonePath", ringtoneFile);
                            activity.startActivity(intent);
                        } else {
                            itemHolder.imgUse.setVisibility(View.GONE);
                            itemHolder.progressBar.setVisibility(View.VISIBLE);
                            itemHolder.tvPercentage.setVisibility(View.VISIBLE);
                            itemHolder.imgDownload.setVisibility(View.GONE);

                            isDownloading = true;
                            // Lets a rebind of this row during the download keep showing progress
                            // rather than the download button.
                            downloadPosition = position;

                            PRDownloader.download(data.getMp3Url(), Methods.getDirectory("Ringtone"), name + ".mp3")
                                    .build().setOnProgressListener(new OnProgressListener() {
                                @Override
                                public void onProgress(Progress progress) {
                                    // Integer percent: 300 of 1200 bytes gives 30000 / 1200 = 25.
                                    // The multiplication comes first so a partial fraction does
                                    // not truncate to 0.
                                    long progressPer = progress.currentBytes * 100 / progress.totalBytes;
                                    System.out.println(progressPer);
                                    // The tapped holder may show another row by now, so the holder
                                    // that shows this row, if any, is updated.
                                    ItemHolder itemHolder = (ItemHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                                    if (itemHolder == null) {
                                        return;
                                    }

                                    itemHolder.tvPercentage.setText(String.valueOf(progressPer) + "%");
                                    itemHolder.progressBar.setProgress((int) progressPer);
                                }
                            }).start(new OnDownloadListener() {
                                @Override
                                public void onDownloadComplete() {
                                    // Unlike AudioAdapter, completion keeps the screen open. Both
                                    // fields are reset so other rows can download, and a rebind
                                    // takes the use state because the file now exists.
                                    isDownloading = false;
                                    downloadPosition = -1;
                                    // Null when the row is off screen; when it is bound again it
                                    // shows the use button because its file now exists.
                                    ItemHolder itemHolder = (ItemHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                                    if (itemHolder == null) {
                                        return;
                                    }

                                    itemHolder.imgUse.setVisibility(View.VISIBLE);
                                    itemHolder.progressBar.setVisibility(View.GONE);
                                    itemHolder.tvPercentage.setVisibility(View.GONE);
                                    itemHolder.imgDownload.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(com.downloader.Error error) {
                                    // Allow another download after a failure
                                    isDownloading = false;
                                    downloadPosition = -1;
                                    // A visible row goes back to the download button, and imgUse
                                    // stays hidden as it was set when the download began.
                                    ItemHolder itemHolder = (ItemHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                                    if (itemHolder == null) {
                                        return;
                                    }
                                    itemHolder.progressBar.setVisibility(View.GONE);
                                    itemHolder.tvPercentage.setVisibility(View.GONE);
                                    itemHolder.imgDownload.setVisibility(View.VISIBLE);
                                }

                            });
                        }
                    }
                }
            });


        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_DATA;
    }

    /**
     * Views of one ringtone row: llMain is the tap target for opening or downloading, and
     * imgDownload shows while the file is not saved.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout llMain;
        public ImageView imgThumbnail;
        public TextView tvTitle;
        public ImageView imgUse;
        public ProgressBar progressBar;
        public TextView tvPercentage;
        public ImageView imgDownload;

        public ItemHolder(View itemView) {
            super(itemView);
            llMain = itemView.findViewById(R.id.llMain);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            imgUse = itemView.findViewById(R.id.imgUse);
            progressBar = itemView.findViewById(R.id.progressBar);
            tvPercentage = itemView.findViewById(R.id.tvPercentage);
            imgDownload = itemView.findViewById(R.id.imgDownload);
        }
    }
}
