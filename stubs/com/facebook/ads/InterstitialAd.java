/* Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: it serves no ad. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                report(InterstitialAd.this, listener);
            }
        });
    }

    /** A load's result, as the SDK reports it; AdMob's stand-in switch decides it. */
    static void report(Ad ad, AdListener listener) {
        if (listener == null) return;
        if (com.google.android.gms.ads.AdRequest.fill) listener.onAdLoaded(ad); else listener.onError(ad, new AdError());
    }

    public boolean show() {
        Log.i("Facebook", "interstitial shown");
        return true;
    }
}
