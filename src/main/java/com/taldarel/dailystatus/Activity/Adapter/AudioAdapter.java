/*
 * Lists downloadable audio tracks and lets the user either pick one already saved in the app's
 * ".Audio" directory or download it first. Binding chooses a row's controls from whether its file
 * exists and whether that row is the one downloading. The shared isDownloading flag allows one
 * download at a time across all rows. Progress and failure are written to whichever holder
 * currently shows the row, found through the RecyclerView captured in onAttachedToRecyclerView.
 * Picking a track, directly or when its download finishes, stores its path in
 * AppController.audioPath and finishes the activity.
 */
package com.taldarel.dailystatus.Activity.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.taldarel.dailystatus.CommonData.AppController;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.Model.AudioDetails;
import com.taldarel.dailystatus.R;

import java.io.File;
import java.util.ArrayList;

public class AudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set in onAttachedToRecyclerView and read by the download callbacks to find the holder for a
     * row; it is null until the adapter is attached.
     */
    RecyclerView mRecyclerView;
    /**
     * The only view type: getItemViewType always returns it, so onCreateViewHolder always builds
     * an ItemHolder.
     */
    private int ITEM_DATA = 0;
    private Activity activity;
    /**
     * True from a download tap until that download fails or completes; while it is set, both the
     * use and download buttons only show a toast.
     */
    private boolean isDownloading = false;
    /** The row whose song is downloading, or -1. */
    private int downloadPosition = -1;
    private ArrayList<AudioDetails> list;

    /**
     * Keeps the caller's list object itself, so getItemCount and binding read whatever it holds at
     * the time they run.
     */
    public AudioAdapter(Activity ctx, ArrayList<AudioDetails> list) {
        this.activity = ctx;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ITEM_DATA) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_audio, parent, false);
            viewHolder = new ItemHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        int viewType = getItemViewType(position);

        if (viewType == ITEM_DATA) {
            final ItemHolder itemHolder = (ItemHolder) holder;
            final AudioDetails data = list.get(position);

            // %20 becomes a space, and the cleaned name is both the title and the file name; for
            // example, "My%20Song" is saved as "My Song.mp3".
            final String audioDetailsName = data.getName().replaceAll("%20", " ");
            itemHolder.tvTitle.setText(audioDetailsName);
            // Built from the same directory and file name that are passed to PRDownloader below,
            // so the exists check finds the file that a download writes.
            final String audioFile = Methods.getDirectory(".Audio") + audioDetailsName + ".mp3";
            final File destFile = new File(audioFile);

            // Whether the file is on disk decides which controls show. Each branch sets all four
            // views because recycled holders keep whatever visibility the previous row left.
            if (destFile.exists()) {
                itemHolder.imgUse.setVisibility(View.VISIBLE);
                itemHolder.progressBar.setVisibility(View.GONE);
                itemHolder.tvPercentage.setVisibility(View.GONE);
                itemHolder.llDownload.setVisibility(View.GONE);
            } else if (position == downloadPosition) {
                itemHolder.imgUse.setVisibility(View.GONE);
                itemHolder.progressBar.setVisibility(View.VISIBLE);
                itemHolder.tvPercentage.setVisibility(View.VISIBLE);
                itemHolder.llDownload.setVisibility(View.GONE);
            } else {
                itemHolder.imgUse.setVisibility(View.GONE);
                itemHolder.progressBar.setVisibility(View.GONE);
                itemHolder.tvPercentage.setVisibility(View.GONE);
                itemHolder.llDownload.setVisibility(View.VISIBLE);
            }

            itemHolder.imgUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking is blocked while any row's download runs; otherwise this row's file
                    // path is stored and the screen closes.
                    if (isDownloading) {
                        Toast.makeText(activity, "Please wait until another download is complete.", Toast.LENGTH_SHORT).show();
                    } else {
                        AppController.audioPath = audioFile;
                        activity.finish();
                    }
                }
            });

            // Reset on every bind because a recycled holder may still show another row's progress.
            itemHolder.progressBar.setMax(100);
            itemHolder.progressBar.setProgress(0);
            itemHolder.llDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDownloading) {
                        Toast.makeText(activity, "Please wait until another download is complete.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Switches this holder to the progress state at once, before any progress
                        // callback arrives.
                        itemHolder.imgUse.setVisibility(View.GONE);
                        itemHolder.progressBar.setVisibility(View.VISIBLE);
                        itemHolder.tvPercentage.setVisibility(View.VISIBLE);
                        itemHolder.llDownload.setVisibility(View.GONE);

                        isDownloading = true;
                        // Recorded so that a rebind of this row during the download takes the
                        // progress branch instead of showing the download button.
                        downloadPosition = position;

                        PRDownloader.download(data.getMp3Url(), Methods.getDirectory(".Audio"), audioDetailsName + ".mp3")
                                .build().setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {
                                // Integer percent: 512 of 2048 bytes gives 51200 / 2048 = 25.
                                // Multiplying first keeps a partial fraction from truncating to 0.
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
                                // A finished download counts as a pick: the new file's path is
                                // stored, the flag is cleared, and the screen closes.
                                AppController.audioPath = audioFile;
                                isDownloading = false;
                                activity.finish();
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                // Allow another download after a failure
                                isDownloading = false;
                                downloadPosition = -1;
                                // Looked up again because the tapped holder may now show another
                                // row. A null result means the row is off screen, and it is
                                // rebound later from the cleared state.
                                ItemHolder itemHolder = (ItemHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                                if (itemHolder == null) {
                                    return;
                                }
                                itemHolder.progressBar.setVisibility(View.GONE);
                                itemHolder.tvPercentage.setVisibility(View.GONE);
                                itemHolder.llDownload.setVisibility(View.VISIBLE);
                            }

                        });
                    }
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for the download callbacks, which run after binding and must find the current
        // holder for a position.
        mRecyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is a track; this list has no header or ad rows.
        return ITEM_DATA;
    }

    /**
     * Views of one track row, found once per inflated layout and reused as the holder is recycled
     * across rows.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView imgThumbnail;
        public TextView tvTitle;
        public ImageView imgUse;
        public ProgressBar progressBar;
        public TextView tvPercentage;
        public LinearLayout llDownload;

        public ItemHolder(View itemView) {
            super(itemView);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            imgUse = itemView.findViewById(R.id.imgUse);
            progressBar = itemView.findViewById(R.id.progressBar);
            tvPercentage = itemView.findViewById(R.id.tvPercentage);
            llDownload = itemView.findViewById(R.id.llDownload);
        }
    }
}
