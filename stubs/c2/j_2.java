// Stand-in for the Google Analytics tracker: there is no analytics server, so each sent hit is
// written, with the current screen name, to the log.
package c2;

import android.util.Log;

import java.util.Map;

public class j_2 {
    private static final String TAG = "Analytics";
    private String screenName;

    /** Turns a tracking option on or off; the log has no use for it. */
    public void b(boolean enabled) {
    }

    /** Sends a hit. */
    public void c(Map<String, String> hit) {
        Log.i(TAG, "screen=" + screenName + " " + hit);
    }

    /** Sets the screen name of the hits sent from now on. */
    public void e(String name) {
        screenName = name;
    }
}
