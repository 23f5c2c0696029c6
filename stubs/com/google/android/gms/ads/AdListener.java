// Stand-in for the Google Mobile Ads SDK's AdListener (not served here: see README.md).
package com.google.android.gms.ads;

/** Hears how an ad request ends; each method does nothing unless overridden. */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
