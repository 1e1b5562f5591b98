// Stand-in for the Google Play services API client: connect, disconnect, is-connected, and the
// two listener kinds it reports to.
package p2;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class d_2 {
    /** Every client built. */
    public static final Set<d_2> i = Collections.newSetFromMap(new WeakHashMap<d_2, Boolean>());

    /** Connects. */
    public abstract void a();

    /** Disconnects. */
    public abstract void c();

    /** Whether the client is connected. */
    public abstract boolean l();

    /** Told when the client connects or its connection is suspended. */
    public interface a_2 {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /** Told when connecting fails. */
    public interface b_2 {
        void onConnectionFailed(ConnectionResult result);
    }
}
