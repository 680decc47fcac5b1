package com.elbevio.commons.extensions;

import android.graphics.drawable.Drawable;

/**
 * Drawable helpers.
 */
public final class f0_2 {
    private f0_2() {
    }

    /**
     * Tints the drawable: its shape stays, drawn in the colour.
     */
    public static void a(Drawable drawable, int color) {
        drawable.setTint(color);
    }
}
