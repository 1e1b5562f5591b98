// Stand-in for the Google Analytics entry point: it makes the trackers and holds the logger
// settings.
package c2;

import android.content.Context;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();
    private final Logger logger = new Logger();

    public static b_2 a(Context context) {
        return INSTANCE;
    }

    public Logger b() {
        return logger;
    }

    /** Makes a tracker from its configuration resource. */
    public j_2 c(int configResId) {
        return new j_2();
    }

    /** Sets how often hits are sent; the log writes each at once. */
    public void d(int periodSeconds) {
    }

    public static class Logger {
        /** Sets the log level; the tracker writes every hit. */
        public void setLogLevel(int level) {
        }
    }
}
