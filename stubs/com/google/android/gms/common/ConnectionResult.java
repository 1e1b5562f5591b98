// Stand-in for the result of a failed Google Play services connection: the stand-in client's
// failures never carry a resolution.
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {
    /** The intent that resolves the failure, or null when there is none. */
    public final PendingIntent k;

    public ConnectionResult(PendingIntent resolution) {
        k = resolution;
    }

    /** Whether the failure has a resolution. */
    public boolean P0() {
        return k != null;
    }
}
