/*
 * Shows categories as rows with an icon and a name, and passes each tap to the caller's
 * CustomItemClickListener with the tapped row's position. Icons load through Glide, with a default
 * category image as the thumbnail shown until the real icon arrives. Each holder makes its icon
 * square, one sixth of the screen width.
 */
package com.taldarel.dailystatus.Activity.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.taldarel.dailystatus.Model.CategoryDetails;
import com.taldarel.dailystatus.R;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    CustomItemClickListener listener;
    private int ITEM_DATA = 0;
    private Activity activity;
    private ArrayList<CategoryDetails> list;

    public CategoryAdapter(Activity ctx, ArrayList<CategoryDetails> list, CustomItemClickListener listener) {
        activity = ctx;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ITEM_DATA) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category, parent, false);
            viewHolder = new ItemHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        int viewType = getItemViewType(position);

        if (viewType == ITEM_DATA) {
            ItemHolder itemHolder = (ItemHolder) holder;
            CategoryDetails data = list.get(position);

            // The default icon is requested as a thumbnail, so it shows while the image from
            // getIcon() loads.
            Glide.with(activity).load(data.getIcon()).
                    thumbnail(
                            Glide.with(activity).load(R.drawable.ic_default_category)
                    ).into(itemHolder.imgIcon);

            // Only the displayed text has %20 turned into spaces; the model keeps its original
            // name.
            String categoryName = data.getName().replaceAll("%20", " ");
            itemHolder.tvName.setText(categoryName);

            itemHolder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position bound here, which is also the index into list because
                    // this adapter has no extra rows.
                    listener.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_DATA;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout llMain;
        public ImageView imgIcon;
        public TextView tvName;


        public ItemHolder(View itemView) {
            super(itemView);
            llMain = itemView.findViewById(R.id.llMain);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            tvName = itemView.findViewById(R.id.tvName);

            // Sized once per holder: on a screen 1080 pixels wide, the icon becomes 180 by 180
            // pixels.
            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;

            int iconSize = screenWidth / 6;
            imgIcon.getLayoutParams().width = iconSize;
            imgIcon.getLayoutParams().height = iconSize;
        }
    }

    /**
     * Implemented by the caller to react to a category tap; v is the row's llMain view.
     */
    public interface CustomItemClickListener {
        public void onItemClick(View v, int position);
    }
}
