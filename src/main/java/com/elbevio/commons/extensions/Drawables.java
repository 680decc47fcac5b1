/*
 * One static helper; tint changes the drawable it is given rather than returning a tinted copy.
 */
package com.elbevio.commons.extensions;

import android.graphics.drawable.Drawable;

/**
 * Drawable helpers.
 */
public final class Drawables {
    private Drawables() {
    }

    /**
     * Tints the drawable: its shape stays, drawn in the colour.
     */
    public static void tint(Drawable drawable, int color) {
        drawable.setTint(color);
    }
}
