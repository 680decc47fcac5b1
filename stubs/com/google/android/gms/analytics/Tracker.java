// Stand-in for Google Analytics (not served here): a tracker that keeps the hits it is sent and
// writes them to the log. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {
    /** The hits sent so far, oldest first. */
    public final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();
    /** Fields set on the tracker, which every later hit carries. */
    private final Map<String, String> fields = new HashMap<>();

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        hits.add(sent);
        Log.d("Tracker", sent.toString());
    }

    /** A switch that the screen hits turn on; later hits carry it. */
    public synchronized void c(boolean enabled) {
        fields.put("c", String.valueOf(enabled));
    }

    /** The screen name that later hits carry. */
    public synchronized void setScreenName(String screenName) {
        // The library stores the screen name under &cd, not under screen.
        fields.put("screen", screenName);
    }
}
