// Stand-in for the Google Analytics hit builders: a hit is the map of its fields.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A hit is an ordered map keyed by plain names such as hitType and category, whereas the Analytics
 * library keys fields with its own parameter names; build returns a copy.
 */
public class HitBuilders {

    public static class HitBuilder {
        private final Map<String, String> fields = new LinkedHashMap<>();

        HitBuilder(String hitType) {
            set("hitType", hitType);
        }

        void set(String name, String value) {
            fields.put(name, value);
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(fields);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            set("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            set("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            set("label", label);
            return this;
        }
    }

    public static class SocialBuilder extends HitBuilder {
        public SocialBuilder() {
            super("social");
        }

        public SocialBuilder setNetwork(String network) {
            set("network", network);
            return this;
        }

        public SocialBuilder setAction(String action) {
            set("action", action);
            return this;
        }

        public SocialBuilder setTarget(String target) {
            set("target", target);
            return this;
        }
    }
}
