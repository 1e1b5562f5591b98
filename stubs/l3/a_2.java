// Stand-in for the Google Play games entry points: the games API, achievements and leaderboards.
// The stand-in client is never connected, so there is no one to send an unlock or a score to.
package l3;

public final class a_2 {
    public static final p2.a_2<Object> c = new p2.a_2<>("Games", new p2.a_2.a_3<>());
    public static final Achievements e = new Achievements();
    public static final Leaderboards f = new Leaderboards();

    public static class Achievements {
        /** Unlocks an achievement. */
        public void b(p2.d_2 client, String achievementId) {
        }
    }

    public static class Leaderboards {
        /** Submits a score. */
        public void a(p2.d_2 client, String leaderboardId, long score) {
        }
    }
}
