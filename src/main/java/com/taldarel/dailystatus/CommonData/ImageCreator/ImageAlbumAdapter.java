/*
 * Shows the images of the currently selected album as thumbnails and lets the user pick up to ten
 * of them. Both the album contents and the selection live in the shared AppController, so the
 * adapter holds no list of its own. Tapping a loaded thumbnail adds that image to the selection,
 * rebinds its row, and then passes the image to an optional click listener.
 */
package com.taldarel.dailystatus.CommonData.ImageCreator;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.taldarel.dailystatus.CommonData.AppController;
import com.taldarel.dailystatus.R;

public class ImageAlbumAdapter extends RecyclerView.Adapter<ImageAlbumAdapter.Holder> {
    private final Context activity;
    private final AppController application = AppController.getContext();
    private LayoutInflater inflater;
    private OnItemClickListner<Object> clickListner;

    public ImageAlbumAdapter(Context activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public void setOnItemClickListner(OnItemClickListner<Object> clickListner) {
        this.clickListner = clickListner;
    }

    @Override
    public int getItemCount() {
        // The count and the items are both re-read from AppController for the selected folder on
        // every call, so they always follow the current folder selection.
        return application.getImageByAlbum(application.getSelectedFolderId()).size();
    }

    public ImageData getItem(int position) {
        return application.getImageByAlbum(application.getSelectedFolderId()).get(position);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final ImageData data = getItem(position);
        holder.tvTitle.setSelected(true);
        // A zero imageCount shows blank text on a transparent background. Any other value shows a
        // check mark on black.
        holder.tvTitle.setText(data.imageCount == 0 ? "" : "✓");
        // The thumbnail is loaded from a local path. The drawable check in the click handler
        // depends on whether this load produced an image.
        Glide.with(activity).load("file://" + data.imagePath).fitCenter().into(holder.imgThumb);
        holder.tvTitle.setBackgroundColor(data.imageCount == 0 ? Color.TRANSPARENT : ContextCompat.getColor(activity, R.color.black));
        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The size is checked before adding, so a tap that would make an eleventh
                // selection is refused.
                if (application.getSelectedImages().size() >= 10) {
                    Toast.makeText(application, "Select maximum 10 images to create video.", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (holder.imgThumb.getDrawable() == null) {
                        Toast.makeText(application, "Image currpted or not support.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    application.addSelectedImage(data);
                    // Only this row is rebound, so its marker text and background are recomputed
                    // after the selection changes.
                    notifyItemChanged(position);

                }
                // This is reached only after a successful add, because both refusal branches
                // return first.
                if (clickListner != null) {
                    clickListner.onItemClick(view, data);
                }

            }
        });
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With attachToRoot set to false, the RecyclerView attaches the row itself. The parent is
        // still passed so the layout params are built for it.
        return new Holder(inflater.inflate(R.layout.list_items_folder, viewGroup, false));
    }

    public class Holder extends RecyclerView.ViewHolder {

        View parent;

        FrameLayout flMain;

        ImageView imgThumb;

        TextView tvTitle;

        View clickableView;

        private final int mWidth;

        public Holder(View itemView) {
            super(itemView);
            parent = itemView;

            flMain = parent.findViewById(R.id.flMain);

            imgThumb = parent.findViewById(R.id.imgThumb);

            tvTitle = parent.findViewById(R.id.tvTitle);

            clickableView = parent.findViewById(R.id.clickableView);

            // Thumbnail is a quarter of the screen width, with a 5:3 width-to-height ratio
            mWidth = itemView.getResources().getDisplayMetrics().widthPixels / 4;
            flMain.getLayoutParams().width = mWidth;
            // For example, a 1080 px wide screen gives 270, then 270 / 5 = 54, and 54 × 3 = 162.
            // Dividing first truncates the height.
            flMain.getLayoutParams().height = mWidth / 5 * 3;
        }
    }
}
