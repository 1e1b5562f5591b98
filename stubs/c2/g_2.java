// Stand-in for the Google Analytics social-interaction hit builder.
package c2;

public class g_2 extends HitBuilder {
    public g_2() {
        super("social");
    }

    public void d(String network) {
        set("network", network);
    }

    public void c(String action) {
        set("action", action);
    }

    public void e(String target) {
        set("target", target);
    }
}
