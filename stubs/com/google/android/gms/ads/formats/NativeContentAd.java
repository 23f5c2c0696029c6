// Stand-in for the Google Mobile Ads SDK's NativeContentAd (not served here: see README.md).
package com.google.android.gms.ads.formats;

/** A native content ad; the ad network supplies its assets. */
public abstract class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract NativeAd.Image getLogo();

    public abstract void destroy();
}
