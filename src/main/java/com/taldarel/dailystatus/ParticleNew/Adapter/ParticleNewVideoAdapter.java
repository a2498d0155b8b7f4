/*
 * Binds a list of videos into a grid where each position p with p % 7 == 6 is a native ad and
 * every other cell is a video; a video cell finds its video by subtracting the ad slots before it.
 * The constructor fills two image lists, thumbnails and lyric overlays, from shuffled shared lists
 * in MainActivity so each video index has an entry. The caller must call getThumb and getLyric
 * again whenever it grows the video list. Video cells whose URL looks like a web address show
 * those images; other cells load the URL itself as the picture.
 */
package com.taldarel.dailystatus.ParticleNew.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.taldarel.dailystatus.Activity.MainActivity;
import com.taldarel.dailystatus.Model.VideoDetails;
import com.taldarel.dailystatus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter that shows a grid of videos and puts a native ad in every seventh slot; the ad slots
 * are counted on top of the videos, so every list entry is shown.
 */
public class ParticleNewVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private ArrayList<VideoDetails> list;
    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private int ITEM_DATA = 0, ITEM_AD = 1;
    CustomItemClickListener listener;

    /**
     * The caller's list is kept by reference, so items the caller appends to it later show after a
     * notify call; getThumb and getLyric then size both image lists to at least its length.
     */
    public ParticleNewVideoAdapter(Activity activity, ArrayList<VideoDetails> list, CustomItemClickListener listener) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
        getThumb();
        getLyric();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == ITEM_DATA) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_particle_video, parent, false);
            return new ItemHolder(view);
        } else if (viewType == ITEM_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_item_fb_native_ad, parent, false);
            return new AdHolder(view);
        }
        // Not reached for the types this adapter produces, since getItemViewType returns only
        // ITEM_DATA or ITEM_AD.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final int viewType = getItemViewType(position);

        if (viewType == ITEM_DATA) {
            final ItemHolder holder = (ItemHolder) viewHolder;
            // The ad slots above this cell hold no video: cell 7 shows video 6.
            position -= position / 7;
            VideoDetails videoDetails = list.get(position);

            String webmUrl = videoDetails.getVideoUrl();
            // A string shaped like a web address (an optional http, https or ftp scheme or a
            // www/ftp prefix, a dotted host of lowercase letters, digits and hyphens, then an
            // optional path or query) takes the first branch; anything else takes the second.
            String PATTERN = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";

            Pattern pattern = Pattern.compile(PATTERN);
            Matcher matcher = pattern.matcher(webmUrl);

            if (matcher.find()) {
                // After getThumb and getLyric, listThumb and listLyric hold at least list.size()
                // entries, so the video index is in range; because those lists are only appended
                // to, an index keeps the same images across rebinds.
                Glide.with(activity).load(listThumb.get(position)).apply(new RequestOptions().centerCrop().error(R.mipmap.ic_launcher)).thumbnail(Glide.with(activity).load(R.drawable.ic_loading_gif)).into(holder.imgThumbnail);
                System.out.println("TTT-->" + listThumb.get(position));
                Glide.with(activity).load(listLyric.get(position)).thumbnail(Glide.with(activity).load(R.drawable.ic_box_transparent)).into(holder.imgLyrics);

                holder.imgLyrics.setVisibility(View.VISIBLE);
                holder.tvLyrics.setVisibility(View.VISIBLE);
                // replaceAll takes a regex, but "%20" has no special characters, so each encoded
                // space becomes a space; the lyric text also turns underscores into spaces, e.g.
                // "my%20song_2" gives the title "my song_2" and the lyric "my song 2".
                String videoName = videoDetails.getName().replaceAll("%20", " ");
                holder.tvTitle.setText(videoName);
                holder.tvLyrics.setText(videoName.replaceAll("_", " "));

            } else {
                // Here the video URL itself is Glide's image source, with the launcher icon shown
                // if it cannot be decoded.
                Glide.with(activity).load(videoDetails.getVideoUrl()).apply(new RequestOptions().centerCrop().error(R.mipmap.ic_launcher)).thumbnail(Glide.with(activity).load(R.drawable.ic_loading_gif)).into(holder.imgThumbnail);
                holder.tvTitle.setText(videoDetails.getName());
                // This branch hides the lyric views and the first branch shows them again, as
                // holders are recycled.
                holder.imgLyrics.setVisibility(View.GONE);
                holder.tvLyrics.setVisibility(View.GONE);
            }
            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position is read at click time, so a click reports where the item
                    // sits now rather than where it was bound, as the video's index.
                    listener.onItemClick(v, holder.getLayoutPosition() - holder.getLayoutPosition() / 7);
                }
            });
        } else if (viewType == ITEM_AD) {
            final AdHolder holder = (AdHolder) viewHolder;
            // Any exception while creating or loading the ad is swallowed, and the cell stays as
            // inflated.
            try {
                // A new NativeAd is created and loaded on every bind of an ad cell, including a
                // rebind after scrolling back, so each appearance requests its own ad.
                NativeAd nativeAd = new NativeAd(activity, activity.getResources().getString(R.string.facebookNativeAd));
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    // A failed load changes nothing, so the container keeps whatever it already
                    // shows, or stays empty.
                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        try {
                            View adView = NativeAdView.render(activity, nativeAd);
                            // removeAllViews clears an ad left by an earlier bind of this recycled
                            // holder; the 800 passed to LayoutParams is in pixels, not dp.
                            holder.nativeAdContainer.removeAllViews();
                            holder.nativeAdContainer.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 800));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                nativeAd.loadAd();
            } catch (Exception e) {
            }
        }
    }

    /**
     * With n videos: 0 gives 0, because (-1)/6 truncates to 0 in Java; 6 gives 6; 7 gives 8, with
     * cell 6 an ad and cell 7 showing video 6; 13 gives 15, with ads at 6 and 13.
     */
    public int getItemCount() {
        // One ad slot after every six videos, none after the last one.
        return list.size() + (list.size() - 1) / 6;
    }

    @Override
    public int getItemViewType(int position) {
        // The 7 here must match the count in getItemCount and the p - p / 7 mapping in
        // onBindViewHolder and the click listener, or cells map to the wrong videos.
        if (position % 7 == 6) {
            return ITEM_AD;
        }
        return ITEM_DATA;
    }

    /**
     * Receives the clicked view and the video's index in the list, not the adapter position.
     */
    public interface CustomItemClickListener {

        void onItemClick(View v, int position);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout llMain;
        public TextView tvTitle, tvLyrics;
        public ImageView imgThumbnail, imgLyrics;

        public ItemHolder(View view) {
            super(view);
            llMain = view.findViewById(R.id.llMain);
            tvTitle = view.findViewById(R.id.tvTitle);
            imgThumbnail = view.findViewById(R.id.imgThumbnail);
            imgLyrics = view.findViewById(R.id.imgLyrics);
            tvLyrics = view.findViewById(R.id.tvLyrics);

            int width = itemView.getResources().getDisplayMetrics().widthPixels;
            int height = itemView.getResources().getDisplayMetrics().heightPixels;

            int spacing = itemView.getResources().getDimensionPixelSize(R.dimen.dp1);
            // Each cell is half the screen width by 1/2.5 of the screen height, each after
            // removing one dp1 spacing; e.g. 1080x1920 px with dp1 at 3 px gives 1077 / 2 = 538 by
            // 1917 / 2.5 = 766.8, truncated to 766.
            int mainW = (width - spacing) / 2;
            int mainH = (int) ((height - spacing) / 2.5);

            llMain.getLayoutParams().width = mainW;
            llMain.getLayoutParams().height = mainH;
        }
    }

    public class AdHolder extends RecyclerView.ViewHolder {
        public TextView tvLabel;
        /**
         * Filled by onAdLoaded with the rendered ad.
         */
        LinearLayout nativeAdContainer;

        AdHolder(View view) {
            super(view);
            tvLabel = view.findViewById(R.id.tvLabel);
            nativeAdContainer = view.findViewById(R.id.native_ad_container);
        }
    }

    /**
     * Both lists only grow, and their entries line up with list by index.
     */
    private ArrayList<String> listThumb = new ArrayList<>(), listLyric = new ArrayList<>();

    /**
     * Shuffles MainActivity.listThumbs in place, which also reorders it for any other reader, then
     * appends whole copies until listThumb is at least as long as list; e.g. 10 videos and 4
     * thumbnails take three appends, giving 12 entries. Entries already present are kept, so a
     * later call only adds to the end.
     */
    public void getThumb() {
        Collections.shuffle(MainActivity.listThumbs);
        while (list.size() > listThumb.size()) {
            listThumb.addAll(MainActivity.listThumbs);
        }
    }

    /**
     * Fills listLyric the same way from MainActivity.listLyrics with its own shuffle, so the
     * thumbnail and lyric picked for a video are independent.
     */
    public void getLyric() {
        Collections.shuffle(MainActivity.listLyrics);
        while (list.size() > listLyric.size()) {
            listLyric.addAll(MainActivity.listLyrics);
        }
    }
}
