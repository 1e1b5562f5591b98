// Stand-in for the AdMob banner view: an empty view a layout can hold. There is no ad server, so
// every load reports its failure, on the main looper, to the listener it was given.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The banner size: 50 dp high. */
    public AdSize getAdSize() {
        return new AdSize(50);
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        final AdListener adListener = listener;
        if (adListener != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> adListener.onAdFailedToLoad(new LoadAdError("No ad server")));
        }
    }

    /** Pausing, resuming and destroying have no ad to act on. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
