/*
 * Feeds a RecyclerView with video cells and puts an ad cell after every six videos. The
 * constructor fills the thumbnail and lyric image lists from the shared MainActivity lists before
 * any binding. getItemViewType, getItemCount and onBindViewHolder all use the same seven-cell
 * cycle, so each adapter position maps back to an index in the video list. Clicks reach the
 * CustomItemClickListener with the video index, not the adapter position.
 */
package com.taldarel.dailystatus.Activity.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.taldarel.dailystatus.Activity.MainActivity;
import com.taldarel.dailystatus.Model.VideoDetails;
import com.taldarel.dailystatus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class VideoStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<VideoDetails> list;
    CustomItemClickListener listener;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private int ITEM_DATA = 0;
    private int ITEM_AD = 1;
    /**
     * Image URLs indexed by video position; getThumb fills it with at least one entry per video,
     * so every index the binder reads exists.
     */
    private ArrayList<String> listThumb = new ArrayList<>();
    private ArrayList<String> listLyric = new ArrayList<>();

    public VideoStatusAdapter(Activity activity, ArrayList<VideoDetails> list, CustomItemClickListener listener) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;

        // Both lists are filled here, before the RecyclerView binds anything, because
        // onBindViewHolder reads them by video index.
        getThumb();
        getLyric();

        System.out.println("SSS-->" + list.size());
        System.out.println("SSS-->" + listThumb.size());
        System.out.println("SSS-->" + listLyric.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == ITEM_DATA) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_particle_video, viewGroup, false);
            return new ItemHolder(view);
        } else if (viewType == ITEM_AD) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ads_item_native_ad, viewGroup, false);
            return new AdHolder(view);
        }
        // Only reached for a view type other than the two that getItemViewType returns.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == ITEM_DATA) {
            final ItemHolder holder = (ItemHolder) viewHolder;
            // The ad slots above this cell hold no video: cell 7 shows video 6.
            position -= position / 7;

            final VideoDetails video = list.get(position);

            // Accepts only a web-style address: an optional scheme or www prefix, a lowercase
            // dotted host and an optional path. A local path such as /storage/v.mp4 fails it
            // because it starts with a slash.
            Pattern urlPattern = Pattern.compile("^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$");

            boolean isRemote = urlPattern.matcher(video.getVideoUrl()).find();

            if (isRemote) {
                // Remote videos take their thumbnail from the shuffled listThumb, not from the
                // video itself, with the loading gif shown meanwhile and the launcher icon on
                // error.
                Glide.with(activity)
                        .load(listThumb.get(position))
                        .apply(new RequestOptions().centerCrop().error(R.mipmap.ic_launcher))
                        .thumbnail(Glide.with(activity).load(R.drawable.ic_loading_gif))
                        .into(holder.imgThumbnail);

                // The lyric overlay comes from the shuffled listLyric at the same index, with a
                // transparent placeholder while it loads.
                Glide.with(activity)
                        .load(listLyric.get(position))
                        .thumbnail(Glide.with(activity).load(R.drawable.ic_box_transparent))
                        .into(holder.imgLyrics);

                holder.imgLyrics.setVisibility(View.VISIBLE);
                holder.tvLyrics.setVisibility(View.VISIBLE);
                String name = video.getName();
                // Names taken from URLs keep encoded spaces, and the overlay text also turns
                // underscores into spaces, so my_song%20new shows as my song new.
                name = name.replaceAll("%20", " ");
                holder.tvTitle.setText(name);
                holder.tvLyrics.setText(name.replaceAll("_", " "));
            } else {
                // Local videos have no thumbnail entry, so Glide is given the video path itself.
                Glide.with(activity)
                        .load(video.getVideoUrl())
                        .apply(new RequestOptions().centerCrop().error(R.mipmap.ic_launcher))
                        .thumbnail(Glide.with(activity).load(R.drawable.ic_loading_gif))
                        .into(holder.imgThumbnail);

                holder.tvTitle.setText(video.getName());

                // Views are recycled, so the other branch sets these two views back to VISIBLE.
                holder.imgLyrics.setVisibility(View.GONE);
                holder.tvLyrics.setVisibility(View.GONE);
            }

            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The layout position is read at click time, because the bound position may no
                    // longer be current once items move; the listener gets the video's index.
                    listener.onItemClick(view, holder.getLayoutPosition() - holder.getLayoutPosition() / 7);
                }
            });
        } else if (viewType == ITEM_AD) {
            AdHolder holder = (AdHolder) viewHolder;

        }
    }

    /**
     * For example, seven videos give 7 + 6/6 = 8 cells with the ad at position 6. An empty list
     * gives 0 + (-1)/6, and Java truncates that to 0.
     */
    @Override
    public int getItemCount() {
        // One ad slot after every six videos, none after the last one.
        return list.size() + (list.size() - 1) / 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 6, 13, 20 and so on are ad slots, counted on top of the videos.
        if (position % 7 == 6)
            return ITEM_AD;
        else
            return ITEM_DATA;
    }

    public interface CustomItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout llMain;
        public TextView tvTitle;
        public ImageView imgThumbnail;
        public TextView tvLyrics;
        public ImageView imgLyrics;

        public ItemHolder(View itemView) {
            super(itemView);

            llMain = itemView.findViewById(R.id.llMain);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            imgLyrics = itemView.findViewById(R.id.imgLyrics);
            tvLyrics = itemView.findViewById(R.id.tvLyrics);

            // The cell is sized from the screen. On a 1080 by 1920 screen with dp1 at 3 pixels,
            // the width is (1080 - 3) / 2 = 538 and the height is 1917 / 2.5, truncated to 766.
            int width = itemView.getResources().getDisplayMetrics().widthPixels;
            int height = itemView.getResources().getDisplayMetrics().heightPixels;

            int spacing = itemView.getResources().getDimensionPixelSize(R.dimen.dp1);
            int finalWidth = (width - spacing) / 2;
            double finalHeight = height - spacing;

            llMain.getLayoutParams().width = finalWidth;
            llMain.getLayoutParams().height = (int) ((finalHeight) / 2.5);
        }
    }

    public class AdHolder extends RecyclerView.ViewHolder {
        public TextView tvLabel;
        public RelativeLayout mRelativeFBAdmob;

        AdHolder(View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tvLabel);

            mRelativeFBAdmob = itemView.findViewById(R.id.mRelativeFBAdmob);
        }
    }

    /**
     * Shuffles MainActivity.listThumbs in place, which changes its order for every other user of
     * that shared list. It then appends whole copies until there is one entry per video: 10 videos
     * and 4 thumbnails give 3 copies, 12 entries, each copy in the same order.
     */
    public void getThumb() {
        listThumb.clear();

        Collections.shuffle(MainActivity.listThumbs);

        while (list.size() > listThumb.size()) {
            listThumb.addAll(MainActivity.listThumbs);
        }
    }

    /**
     * Same filling rule as getThumb, applied to MainActivity.listLyrics and listLyric.
     */
    public void getLyric() {
        listLyric.clear();

        Collections.shuffle(MainActivity.listLyrics);

        while (list.size() > listLyric.size()) {
            listLyric.addAll(MainActivity.listLyrics);
        }
    }
}
