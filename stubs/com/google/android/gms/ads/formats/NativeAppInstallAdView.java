// Stand-in for the Google Mobile Ads SDK's NativeAppInstallAdView (not served here: see README.md).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;

/** The layout that shows a NativeAppInstallAd. */
public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
