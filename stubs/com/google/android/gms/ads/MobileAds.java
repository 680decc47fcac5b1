// Stand-in for the Google Mobile Ads SDK (not served here): no network, nothing is loaded.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /**
     * There is nothing to set up, so initialization completes at once.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus() { });
    }

    /**
     * The older form, with the app's id: there is nothing to set up either.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
