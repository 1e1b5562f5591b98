// Stand-in for the Google Play services availability checks: the services count as present.
package o2;

import android.content.Context;

public final class h_2 {
    /** The availability status for the least version: always 0, present. */
    public static int b(Context context, int minVersion) {
        return 0;
    }

    /** Whether the status code means the services are being updated: never. */
    public static boolean c(Context context, int statusCode) {
        return false;
    }
}
