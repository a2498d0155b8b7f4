package com.taldarel.dailystatus.CommonData.ImageCreator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.taldarel.dailystatus.R;

/**
 * The transitions between two images; the first one is the default theme.
 */
public enum THEMES {
    Fade(R.drawable.theme_fade) {
        @Override
        public void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            canvas.drawBitmap(from, 0, 0, null);
            Paint paint = new Paint();
            // Draws the next image over the last with rising opacity: progress 0.5 gives alpha
            // 128.
            paint.setAlpha(Math.round(progress * 255));
            canvas.drawBitmap(to, 0, 0, paint);
        }
    },
    Slide(R.drawable.theme_slide) {
        @Override
        public void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            // Both images shift left by the same offset: at 0.25 on a 720-wide canvas, from sits
            // at -180 and to at 540.
            float offset = progress * canvas.getWidth();
            canvas.drawBitmap(from, -offset, 0, null);
            canvas.drawBitmap(to, canvas.getWidth() - offset, 0, null);
        }
    };

    /**
     * The picture shown for this theme in the theme list.
     */
    private final int themeDrawable;

    THEMES(int themeDrawable) {
        this.themeDrawable = themeDrawable;
    }

    public int getThemeDrawable() {
        return themeDrawable;
    }

    /**
     * Draws the frame at progress (0 up to 1) of the change from one image to the next; both
     * images are as large as the canvas.
     */
    public abstract void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress);
}
