// Stand-in for the Google Analytics SDK's Tracker: keeps every hit sent to it in sentHits
// instead of sending it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /** The hits sent, oldest first. */
    public final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

    Tracker() {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void send(Map<String, String> params) {
        sentHits.add(new HashMap<String, String>(params));
    }
}
