// Stand-in for the Google Mobile Ads SDK (not served here): the status of an initialization.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
