// Stand-in for a Google Play services API: its client builder, the key its client is kept
// under, and its name. Every client it builds does not provide sign-in.
package p2;

import android.content.Context;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import q2.k2_2;

public class a_2<O> {
    /** The builder of the API's client. */
    public final a_3<?, O> a;
    /** The key the API's client is kept under. */
    public final Object b = new Object();
    /** The API's name. */
    public final String c;

    public a_2(String name, a_3<?, O> clientBuilder) {
        c = name;
        a = clientBuilder;
    }

    /** Tells the scopes an API requests. */
    public static class e_2 {
        /** The scopes requested with these options: none. */
        public List<String> a(Object options) {
            return Collections.emptyList();
        }
    }

    /** Builds an API's client. */
    public static class a_3<T, O> extends e_2 {
        /** The builder's priority. */
        public int b() {
            return 0;
        }

        public f_2 c(Context context, Looper looper, s2.c_2 settings, Object options,
                k2_2 connectionCallbacks, k2_2 failedListener) {
            return () -> false;
        }
    }

    /** An API's client. */
    public interface f_2 {
        boolean providesSignIn();
    }
}
