// Stand-in for the Google Play games leaderboards: nothing is sent, as no client connects.
package com.google.android.gms.games.leaderboard;

public class Leaderboards {
    public void submitScore(p2.d_2 client, String leaderboardId, long score) {
    }
}
