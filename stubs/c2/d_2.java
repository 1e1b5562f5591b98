// Stand-in for the Google Analytics event hit builder.
package c2;

public class d_2 extends HitBuilder {
    public d_2() {
        super("event");
    }

    public void d(String category) {
        set("category", category);
    }

    public void c(String action) {
        set("action", action);
    }

    public void e(String label) {
        set("label", label);
    }
}
