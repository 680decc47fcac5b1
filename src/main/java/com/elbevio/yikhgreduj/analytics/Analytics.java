/*
 * Makes the tracker lazily on first request and returns that one instance for every TrackerName;
 * synchronized, so concurrent first calls still make only one.
 */
package com.elbevio.yikhgreduj.analytics;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application class (manifest): it holds the tracker that the screens send their hits to.
 */
public class Analytics extends Application {
    public enum TrackerName {
        APP_TRACKER
    }

    private Tracker appTracker;

    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (appTracker == null) {
            appTracker = new Tracker();
        }
        return appTracker;
    }
}
