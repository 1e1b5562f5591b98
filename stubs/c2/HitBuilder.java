// Stand-in for the common part of the Google Analytics hit builders: a hit is the map of its
// fields.
package c2;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilder {
    private final Map<String, String> fields = new LinkedHashMap<>();

    HitBuilder(String hitType) {
        set("hitType", hitType);
    }

    void set(String name, String value) {
        fields.put(name, value);
    }

    /** Builds the hit. */
    public Map<String, String> a() {
        return new LinkedHashMap<>(fields);
    }
}
