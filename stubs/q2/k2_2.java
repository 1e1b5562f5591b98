// Stand-in for the per-API callbacks that the Google Play services client hands to each API's
// client builder.
package q2;

public class k2_2 {
    public k2_2(p2.a_2<?> api, boolean isOptional) {
    }
}
