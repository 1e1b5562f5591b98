// Stand-in for the Google Analytics screen-view hit builder.
package c2;

public class c_2 extends HitBuilder {
    public c_2() {
        super("screenview");
    }
}
