// Stand-in for the Google Mobile Ads SDK's NativeAd (not served here: see README.md).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** A native ad; its kinds are NativeAppInstallAd and NativeContentAd. */
public abstract class NativeAd {
    /** An image asset of a native ad. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
