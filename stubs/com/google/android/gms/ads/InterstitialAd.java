// Stand-in for the Google Mobile Ads SDK's InterstitialAd (not served here: see README.md).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. No ad network is reached: each load reports no fill on the main looper, unless
 * a test has called {@link #fillNextLoad}; that load then reports an ad loaded.
 */
public class InterstitialAd {
    private static boolean fillNext;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /** Stand-in only: the next load, by any InterstitialAd, finds an ad. */
    public static void fillNextLoad() {
        fillNext = true;
    }

    /**
     * The id is dropped, so loadAd works without one; the SDK's InterstitialAd throws if loadAd
     * comes before setAdUnitId.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean fill = fillNext;
        fillNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                if (fill)
                    listener.onAdLoaded();
                else
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /** The stand-in has no ad to put on screen. */
    public void show() {
    }
}
