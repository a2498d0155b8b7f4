/*
 * Shows every theme as a square thumbnail tile, with a checkbox marking the app-wide selected
 * theme. Tapping a different tile clears the generated image folder on a background thread and
 * empties the shared video image list. It then stores the new theme on the application controller,
 * resets the preview and starts the image creator service with that theme. Finally it redraws all
 * rows so the check mark moves. The selected theme lives on the application controller, which the
 * constructor sets before any row is bound.
 */
package com.taldarel.dailystatus.CommonData.ImageCreator;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.taldarel.dailystatus.Activity.ImagePreviewActivity;
import com.taldarel.dailystatus.CommonData.AppController;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.Holder> {

    private AppController application;
    private LayoutInflater inflater;
    private ArrayList<THEMES> list;
    private ImagePreviewActivity previewActivity;
    private boolean isShowed;

    public ThemeAdapter(ImagePreviewActivity previewActivity) {
        this.application = AppController.getContext();
        this.isShowed = false;

        this.previewActivity = previewActivity;
        // Rows follow the enum's declaration order, so a position maps straight to a theme in
        // values().
        list = new ArrayList<>(Arrays.asList(THEMES.values()));
        // The selected theme is the current one, whose frames the preview makes.
        application.selectedTheme = THEMES.valueOf(application.getCurrentTheme());
        this.inflater = LayoutInflater.from(previewActivity);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached to the parent here, because the RecyclerView adds the row view itself.
        return new Holder(inflater.inflate(R.layout.list_item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int pos) {
        final THEMES theme = list.get(pos);
        // The drawable resource id is boxed to an Integer so Glide loads it as a resource.
        Glide.with(application)
                .load(Integer.valueOf(theme.getThemeDrawable()))
                .into(holder.ivThumb);
        holder.tvThemeName.setText(theme.toString());
        // Set on every bind because holders are recycled, and a reused row would otherwise keep an
        // old check state.
        holder.cbSelect.setChecked(theme == application.selectedTheme);
        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the theme that is already selected does nothing, so the reset and
                // service start only run on a real change.
                if (list.get(pos) != application.selectedTheme) {
                    if (!isShowed) {
                        isShowed = true;
                    }
                    // The deletion runs on its own thread, so the click handler does not wait for
                    // it.
                    deleteThemeDir(application.selectedTheme.toString());
                    AppController.videoImages.clear();
                    application.selectedTheme = list.get(pos);
                    application.setCurrentTheme(application.selectedTheme.toString());
                    previewActivity.reset();
                    Intent intentService = new Intent(application, ImageCreatorService.class);
                    // The service reads the theme name under this key; the value is the name saved
                    // just above.
                    intentService.putExtra("selected_theme", application.getCurrentTheme());
                    application.startService(intentService);
                    // A full refresh is needed because both the old and the new row change their
                    // checkbox.
                    notifyDataSetChanged();
                }
            }
        });
    }

    // Clears the whole generated image folder in the background; the theme name is not used.
    private void deleteThemeDir(final String themeName) {
        new Thread() {
            @Override
            public void run() {
                File dir = new File(Methods.getDirectory(".Images"));
                // If the folder does not exist, nothing is deleted; only its direct entries are
                // removed.
                if (dir.isDirectory()) {
                    String[] children = dir.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(dir, children[i]).delete();
                    }
                }
            }
        }.start();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns the adapter's own list, so changes made by callers show up in the rows.
     */
    public ArrayList<THEMES> getList() {
        return this.list;
    }

    /**
     * Caches the row's views once so binding does not search the layout again.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private RelativeLayout relativeLayout;
        private TextView tvThemeName;
        CheckBox cbSelect;
        private ImageView ivThumb;
        private View clickableView;

        public Holder(View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
            cbSelect = itemView.findViewById(R.id.cbSelect);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            tvThemeName = itemView.findViewById(R.id.tvThemeName);
            clickableView = itemView.findViewById(R.id.clickableView);

            int width = itemView.getResources().getDisplayMetrics().widthPixels;
            // Square tile sized so that about 4.5 items fit across the screen
            int size = (int) ((width - (47)) / 4.5);

            // For a 1080 px wide screen: (1080 - 47) / 4.5 = 229.5, cast to 229 px for both sides.
            ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
            relativeLayout.setLayoutParams(layoutParams);
        }
    }
}
