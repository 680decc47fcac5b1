// Stand-in for Google Analytics (not served here): describes an exception for an exception hit.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable throwable) {
        // Gives only the throwable's toString, without the stack location that the library adds.
        return throwable + " {" + threadName + "}";
    }
}
