/*
 * Binds a list of videos to thumbnail-and-title rows and inserts a Facebook native ad row after
 * every three videos. getItemViewType, getItemCount, onBindViewHolder and the click handler all
 * convert between row positions and list indexes with the same divide-by-four rule, so changing
 * the ad spacing means changing all four together. Video rows show the tvCreate label only when
 * the video URL looks like a web address. Clicks pass the video's list index, not the row
 * position, to the listener.
 */
package com.taldarel.dailystatus.Activity.Adapter;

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
import com.taldarel.dailystatus.Model.VideoDetails;
import com.taldarel.dailystatus.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mixes video rows with Facebook native ad rows. Every fourth slot is an ad, counted on top of
 * the videos, so every list entry is shown.
 */
public class ParticleHorizontalVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    CustomItemClickListener listener;
    private int ITEM_DATA = 0;
    private int ITEM_AD = 1;
    private Activity activity;
    private ArrayList<VideoDetails> list;

    public ParticleHorizontalVideoAdapter(Activity ctx, ArrayList<VideoDetails> list, CustomItemClickListener listener) {
        activity = ctx;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ITEM_DATA) {
            // Video rows use the horizontal video layout, and ItemHolder sets their height when it
            // is created.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video_horizontal, parent, false);
            viewHolder = new ItemHolder(view);
        } else if (viewType == ITEM_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_item_fb_native_ad, parent, false);
            viewHolder = new AdHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        int viewType = getItemViewType(position);

        if (viewType == ITEM_DATA) {
            final ItemHolder itemHolder = (ItemHolder) holder;
            // The ad rows above this one hold no video: row 4 shows video 3.
            final VideoDetails data = list.get(position - position / 4);

            // centerCrop fills the thumbnail view. A loading GIF shows while the image loads, and
            // the app icon replaces it if loading fails.
            Glide.with(activity).load(data.getThumbUrl())
                    .apply(new RequestOptions().centerCrop()
                            .error(R.mipmap.ic_launcher))
                    .thumbnail(
                            Glide.with(activity).load(R.drawable.ic_loading_gif)
                    ).into(itemHolder.imgThumbnail);

            // Matches an optional http, https or ftp scheme or a www/ftp prefix, then a host with
            // at least one dot and an optional path or query. For example, "example.com/v.mp4"
            // matches, while "/storage/v.mp4" does not because it starts with a slash.
            Pattern p = Pattern.compile("^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$");
            Matcher m = p.matcher(data.getVideoUrl());

            boolean isRemote = m.find();

            // Matched names get %20 turned into spaces and show the tvCreate label; other names
            // are shown unchanged with the label hidden.
            if (isRemote) {
                String videoDataName = data.getName().replaceAll("%20", " ");
                itemHolder.tvTitle.setText(videoDataName);
                itemHolder.tvCreate.setVisibility(View.VISIBLE);
            } else {
                itemHolder.tvTitle.setText(data.getName());
                itemHolder.tvCreate.setVisibility(View.GONE);
            }

            itemHolder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position is read when the tap happens, so the index reflects the
                    // holder's current place in the list, as the video's index.
                    listener.onItemClick(v, itemHolder.getLayoutPosition() - itemHolder.getLayoutPosition() / 4);
                }
            });

        } else if (viewType == ITEM_AD) {

            final AdHolder itemHolder = (AdHolder) holder;
            try {
                // A new NativeAd is created on every bind of an ad row, using the placement id in
                // the facebookNativeAd string resource.
                final NativeAd nativeAd = new NativeAd(activity, activity.getResources().getString(R.string.facebookNativeAd));
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        // Inflate Native Ad into Container
                        try {

                            View inflatedView = NativeAdView.render(activity, nativeAd);
                            // Clears any ad left in a recycled holder before adding the new one,
                            // so the container holds a single rendered ad.
                            itemHolder.native_ad_container.removeAllViews();
                            // The ad view fills the row's width and is 800 pixels tall.
                            itemHolder.native_ad_container.addView(inflatedView, new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, 800));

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

            } catch (Exception ignored) {
            }

        }
    }

    @Override
    public int getItemCount() {
        // One ad row after every three videos, none after the last one.
        return list.size() + (list.size() - 1) / 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 3, 7, 11 and so on are ad rows; for example, position 7 gives 7 % 4 == 3.
        // onBindViewHolder, the click and getItemCount use the same spacing.
        if (position % 4 == 3) {
            return ITEM_AD;
        } else {
            return ITEM_DATA;
        }

    }

    /**
     * Receives the video's index in list, already adjusted for the ad rows above it.
     */
    public interface CustomItemClickListener {
        void onItemClick(View v, int position);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout llMain;
        public TextView tvTitle;
        public ImageView imgThumbnail;
        public TextView tvCreate;

        public ItemHolder(View itemView) {
            super(itemView);
            llMain = itemView.findViewById(R.id.llMain);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            tvCreate = itemView.findViewById(R.id.tvCreate);

            // Each video row is a third of the screen's height, for example 640 pixels on a screen
            // 1920 pixels tall.
            int screenHeight = itemView.getResources().getDisplayMetrics().heightPixels;

            int height = screenHeight / 3;
            llMain.getLayoutParams().height = height;
        }
    }

    /**
     * Holds the container that onAdLoaded fills with the rendered native ad.
     */
    public class AdHolder extends RecyclerView.ViewHolder {
        public LinearLayout native_ad_container;
        public TextView tvLabel;

        AdHolder(View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tvLabel);
            native_ad_container = itemView.findViewById(R.id.native_ad_container);
        }
    }
}
