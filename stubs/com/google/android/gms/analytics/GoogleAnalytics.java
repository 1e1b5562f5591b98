// Stand-in for the Google Analytics entry point: it makes the trackers and holds the logger
// settings.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();
    private final Logger logger = level -> { };

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** The logger's level has no use here: the tracker writes every hit. */
    public Logger getLogger() {
        return logger;
    }

    /** Makes a tracker from its configuration resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    /** Sets how often hits are sent; the log writes each at once. */
    public void setLocalDispatchPeriod(int periodSeconds) {
    }
}
