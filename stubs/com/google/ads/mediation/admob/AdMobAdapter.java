// Stand-in for the AdMob mediation adapter; the project names only its class, as the key of an
// ad request's extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
