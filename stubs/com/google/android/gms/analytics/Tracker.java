// Stand-in for the Google Analytics tracker: there is no analytics server, so each sent hit is
// written, with the current screen name, to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Analytics";
    private String screenName;

    /** The log has no use for the advertising id. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "screen=" + screenName + " " + hit);
    }

    /** Sets the screen name of the hits sent from now on. */
    public void setScreenName(String name) {
        screenName = name;
    }
}
