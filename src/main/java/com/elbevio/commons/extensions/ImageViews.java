/*
 * One static helper that builds a new oval GradientDrawable on every call, so no two views share a
 * swatch.
 */
package com.elbevio.commons.extensions;

import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

/**
 * ImageView helpers.
 */
public final class ImageViews {
    private ImageViews() {
    }

    /**
     * Shows a round swatch filled with fillColor and outlined in strokeColor.
     */
    public static void setFillWithStroke(ImageView view, int fillColor, int strokeColor) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(fillColor);
        // The 2 dp outline is turned into pixels: at density 2.625 it is round(5.25) = 5 px.
        swatch.setStroke(Math.round(2 * view.getResources().getDisplayMetrics().density), strokeColor);
        view.setImageDrawable(swatch);
    }
}
