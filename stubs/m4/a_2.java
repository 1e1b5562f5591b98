// Stand-in for the Google sign-in options.
package m4;

public class a_2 {
    /** The default options. */
    public static final a_2 i = new a_2();
}
