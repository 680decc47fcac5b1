/*
 * Both getters hand one theme attribute to themeColor, which resolves it through a one-entry
 * TypedArray.
 */
package com.elbevio.commons.extensions;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Colours of a context's theme.
 */
public final class ThemeColors {
    private ThemeColors() {
    }

    /**
     * The primary colour of the app's controls: the theme's accent, which AppCompat gives to bars
     * and buttons.
     */
    public static int getPrimaryColor(Context context) {
        return themeColor(context, androidx.appcompat.R.attr.colorAccent);
    }

    /**
     * The theme's primary text colour.
     */
    public static int getTextColor(Context context) {
        return themeColor(context, android.R.attr.textColorPrimary);
    }

    private static int themeColor(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        // If the theme does not set the attribute, the result is 0, fully transparent black.
        int color = values.getColor(0, 0);
        // The TypedArray is recycled right after its single read and must not be used afterwards.
        values.recycle();
        return color;
    }
}
