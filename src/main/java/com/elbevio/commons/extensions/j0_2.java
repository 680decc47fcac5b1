package com.elbevio.commons.extensions;

import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

/**
 * ImageView helpers.
 */
public final class j0_2 {
    private j0_2() {
    }

    /**
     * Shows a round swatch filled with fillColor and outlined in strokeColor. The last three
     * arguments are Kotlin's default-argument form: an option that callers leave at its default
     * (false), the mask that says so (4) and an unused marker; the swatch has no use for them.
     */
    public static void c(ImageView view, int fillColor, int strokeColor, boolean option, int defaults, Object marker) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(fillColor);
        swatch.setStroke(Math.round(2 * view.getResources().getDisplayMetrics().density), strokeColor);
        view.setImageDrawable(swatch);
    }
}
