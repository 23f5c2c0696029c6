// Stand-in for the Google Mobile Ads SDK's CustomEventBannerListener (not served here: see README.md).
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

/** What a custom-event banner reports back to mediation. */
public interface CustomEventBannerListener {
    void onAdLoaded(View view);

    /** errorCode is one of AdRequest's ERROR_CODE_ constants. */
    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
