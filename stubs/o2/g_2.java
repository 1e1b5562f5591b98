// Stand-in for the Google Play services version constant.
package o2;

public final class g_2 {
    /** The Play services version the app is built against. */
    public static final int e = 12451000;
}
