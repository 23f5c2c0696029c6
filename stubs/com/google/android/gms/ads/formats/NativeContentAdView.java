// Stand-in for the Google Mobile Ads SDK's NativeContentAdView (not served here: see README.md).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;

/** The layout that shows a NativeContentAd. */
public class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
