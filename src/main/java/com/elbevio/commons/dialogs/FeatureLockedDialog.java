/*
 * Shows the notice as soon as it is constructed and keeps the shown dialog so dismissDialog can
 * close it early.
 */
package com.elbevio.commons.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.elbevio.commons.R;

import kotlin.jvm.functions.Function0;

/**
 * Tells that a feature is locked behind the Pro version. It shows at once; when it closes, the
 * callback runs.
 */
public final class FeatureLockedDialog {
    private final AlertDialog dialog;

    public FeatureLockedDialog(Activity activity, Function0<?> callback) {
        // The callback hangs on dismissal, not on OK, so it runs however the dialog closes,
        // dismissDialog included.
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.feature_locked)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(closed -> callback.invoke())
                .show();
    }

    /**
     * Closes the dialog.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }
}
