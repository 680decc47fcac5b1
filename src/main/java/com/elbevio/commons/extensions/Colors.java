/*
 * Static colour helpers over ColorUtils, holding no state.
 */
package com.elbevio.commons.extensions;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/**
 * Colour arithmetic.
 */
public final class Colors {
    private Colors() {
    }

    /**
     * The colour with the given opacity (0 to 1, rounded to the nearest of 256 steps) in place of
     * its own.
     */
    public static int adjustAlpha(int color, float alpha) {
        // Alpha 0.5 gives round(127.5) = 128, so the result has alpha 0x80 and the colour's own
        // alpha is dropped.
        return ColorUtils.setAlphaComponent(color, Math.round(alpha * 255));
    }

    /**
     * Black or white, whichever stands out more on the given opaque colour: the colour of text
     * on it.
     */
    public static int getContrastColor(int color) {
        // A tie goes to white, since black needs a strictly greater contrast.
        return ColorUtils.calculateContrast(Color.BLACK, color) > ColorUtils.calculateContrast(Color.WHITE, color)
                ? Color.BLACK : Color.WHITE;
    }
}
