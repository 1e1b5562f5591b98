// Stand-in for the size of an AdMob ad; only its height is asked for.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
