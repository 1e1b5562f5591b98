// Stand-in for the Google sign-in entry points: the sign-in client builder and the sign-in API.
package m4;

import p2.a_2.a_3;

public final class c_2 {
    public static final a_3<n4.a_2, a_2> a = new a_3<>();
    public static final p2.a_2<a_2> b = new p2.a_2<>("Sign-in", a);
}
