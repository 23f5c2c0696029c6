// Stand-in for the Google Mobile Ads SDK's NativeAppInstallAd (not served here: see README.md).
package com.google.android.gms.ads.formats;

/** A native ad for an app; the ad network supplies its assets. */
public abstract class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract NativeAd.Image getIcon();

    public abstract CharSequence getCallToAction();

    public abstract void destroy();
}
