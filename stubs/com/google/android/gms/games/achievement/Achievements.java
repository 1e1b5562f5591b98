// Stand-in for the Google Play games achievements: nothing is sent, as no client connects.
package com.google.android.gms.games.achievement;

public class Achievements {
    public void unlock(p2.d_2 client, String achievementId) {
    }
}
