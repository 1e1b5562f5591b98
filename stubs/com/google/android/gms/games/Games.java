// Stand-in for the Google Play games entry points: the games API, achievements and leaderboards.
// The stand-in client is never connected, so there is no one to send an unlock or a score to.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    public static final p2.a_2<Object> API = new p2.a_2<>("Games", new p2.a_2.a_3<>());
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
}
