/*
 * Static pass-through wrappers around single platform calls on Handler, DecimalFormatSymbols,
 * Icon, DisplayCutout, ViewConfiguration and TextView. Each method takes its receiver as an
 * argument and returns the platform result unchanged. Nothing is cached, so every call reads
 * current state from the object passed in.
 */
package app.compat;

import android.graphics.drawable.Icon;
import android.icu.text.DecimalFormatSymbols;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.PrecomputedText;
import android.view.DisplayCutout;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public abstract class DisplayApiHelper {
    /**
     * Handler.createAsync marks every message from this handler as asynchronous, so its messages
     * are not held back by a synchronization barrier in the looper.
     */
    public static Handler createAsyncHandler(Looper looper) {
        return Handler.createAsync(looper);
    }

    /**
     * Same call as createAsyncHandler; both return a new asynchronous handler for the given
     * looper.
     */
    public static Handler createAsyncLooperHandler(Looper looper) {
        return Handler.createAsync(looper);
    }

    /**
     * The platform returns the ten localized digit strings, zero through nine, in index order.
     */
    public static String[] getDigitStrings(DecimalFormatSymbols decimalFormatSymbols) {
        return decimalFormatSymbols.getDigitStrings();
    }

    /**
     * The argument must be an Icon, or the cast throws ClassCastException; Icon.getResId itself
     * throws IllegalStateException unless the icon is a resource icon.
     */
    public static int getIconResId(Object icon) {
        return ((Icon) icon).getResId();
    }

    public static String getIconResPackage(Object icon) {
        return ((Icon) icon).getResPackage();
    }

    /**
     * Safe insets are in pixels; the four getters read the one cutout passed in, and each side is
     * read on its own.
     */
    public static int getSafeInsetBottom(DisplayCutout displayCutout) {
        return displayCutout.getSafeInsetBottom();
    }

    public static int getSafeInsetLeft(DisplayCutout displayCutout) {
        return displayCutout.getSafeInsetLeft();
    }

    public static int getSafeInsetRight(DisplayCutout displayCutout) {
        return displayCutout.getSafeInsetRight();
    }

    public static int getSafeInsetTop(DisplayCutout displayCutout) {
        return displayCutout.getSafeInsetTop();
    }

    public static int getScaledHoverSlop(ViewConfiguration viewConfiguration) {
        return viewConfiguration.getScaledHoverSlop();
    }

    /**
     * Reads the text metrics params from the given AppCompatTextView.
     */
    public static PrecomputedText.Params getTextMetricsParams(AppCompatTextView textView) {
        return textView.getTextMetricsParams();
    }

    /**
     * Casts like getIconResId; the returned type decides which of the other getters on this icon
     * are valid.
     */
    public static int getIconType(Object icon) {
        return ((Icon) icon).getType();
    }

    /**
     * Icon.getUri only works for URI-type icons and throws IllegalStateException for the other
     * types.
     */
    public static Uri getIconUri(Object icon) {
        return ((Icon) icon).getUri();
    }

    /**
     * The height is the distance in pixels from the top of the view to the first baseline.
     */
    public static void setFirstBaselineToTopHeight(TextView textView, int firstBaselineToTopHeight) {
        textView.setFirstBaselineToTopHeight(firstBaselineToTopHeight);
    }

    public static boolean shouldShowMenuShortcuts(ViewConfiguration viewConfiguration) {
        return viewConfiguration.shouldShowMenuShortcutsWhenKeyboardPresent();
    }
}
