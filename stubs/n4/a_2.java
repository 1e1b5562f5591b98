// Stand-in for the Google sign-in client type that the sign-in client builder makes.
package n4;

public interface a_2 extends p2.a_2.f_2 {
}
