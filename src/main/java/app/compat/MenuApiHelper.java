/*
 * Static wrappers that forward to single platform calls on Icon, ViewConfiguration, MenuItem and
 * Context. None of them keeps any state. Each returns or applies exactly what the platform call
 * gives.
 */
package app.compat;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Icon;
import android.view.MenuItem;
import android.view.ViewConfiguration;

public abstract class MenuApiHelper {
    /**
     * The bitmap is used as an adaptive icon, so its outer edges may be cut off by the launcher's
     * mask shape.
     */
    public static Icon createAdaptiveIcon(Bitmap bitmap) {
        return Icon.createWithAdaptiveBitmap(bitmap);
    }

    /**
     * The result is in pixels per scroll unit, already scaled for the screen density of the given
     * configuration.
     */
    public static float getHorizontalScrollFactor(ViewConfiguration viewConfiguration) {
        return viewConfiguration.getScaledHorizontalScrollFactor();
    }

    public static float getVerticalScrollFactor(ViewConfiguration viewConfiguration) {
        return viewConfiguration.getScaledVerticalScrollFactor();
    }

    /**
     * The modifiers are passed through as the mask for the shortcut key.
     */
    public static void setAlphabeticShortcut(MenuItem menuItem, char alphaChar, int alphaModifiers) {
        menuItem.setAlphabeticShortcut(alphaChar, alphaModifiers);
    }

    public static void setContentDescription(MenuItem menuItem, CharSequence charSequence) {
        menuItem.setContentDescription(charSequence);
    }

    /**
     * Tint list and tint mode are set separately; a tint mode passed alone uses the item's current
     * tint list.
     */
    public static void setIconTintList(MenuItem menuItem, ColorStateList colorStateList) {
        menuItem.setIconTintList(colorStateList);
    }

    public static void setIconTintMode(MenuItem menuItem, PorterDuff.Mode mode) {
        menuItem.setIconTintMode(mode);
    }

    /**
     * Like setAlphabeticShortcut, the modifier value is passed on unchanged as the key mask.
     */
    public static void setNumericShortcut(MenuItem menuItem, char numericChar, int numericModifiers) {
        menuItem.setNumericShortcut(numericChar, numericModifiers);
    }

    public static void setTooltipText(MenuItem menuItem, CharSequence charSequence) {
        menuItem.setTooltipText(charSequence);
    }

    /**
     * A service started this way must call startForeground soon after it starts, or the system
     * stops it and reports an error.
     */
    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
