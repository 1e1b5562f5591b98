// Stand-in for the Google Play services client: it is never connected. Connecting reports, on
// the looper it was given, a failure without resolution to each failed-connection listener.
package q2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

public class q0_2 extends p2.d_2 {
    private final Handler handler;
    private final List<p2.d_2.b_2> failedListeners;

    public q0_2(Context context, Lock lock, Looper looper, s2.c_2 settings, o2.c_2 availability,
            p2.a_2.a_3<n4.a_2, m4.a_2> signInClientBuilder, Map<?, ?> apiIsOptional,
            List<p2.d_2.a_2> connectionCallbacks, List<p2.d_2.b_2> failedListeners,
            Map<?, ?> clients, int autoManageId, int signInMode, List<k2_2> apiCallbacks) {
        handler = new Handler(looper);
        this.failedListeners = failedListeners;
    }

    /** The sign-in mode for these clients; this client never signs in, so it has only one. */
    public static int p(Collection<?> clients, boolean signInOptional) {
        return 0;
    }

    @Override
    public void a() {
        for (final p2.d_2.b_2 listener : failedListeners) {
            handler.post(() -> listener.onConnectionFailed(new ConnectionResult(null)));
        }
    }

    @Override
    public void c() {
    }

    @Override
    public boolean l() {
        return false;
    }
}
