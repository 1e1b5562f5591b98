// Stand-in for the Google Play services client settings: only the optional APIs are read back.
package s2;

import java.util.Map;
import java.util.Set;

public class c_2 {
    /** The optional APIs' settings, by API. */
    public final Map<?, ?> d;

    public c_2(Object account, Set<?> scopes, Map<?, ?> optionalApis, int flags, Object view,
            String packageName, String className, m4.a_2 signInOptions) {
        d = optionalApis;
    }
}
