// Stand-in for the Google Mobile Ads SDK's CustomEventBanner (not served here: see README.md).
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;

/** A banner of another ad network, which mediation creates by class name and drives. */
public interface CustomEventBanner {
    void requestBannerAd(Context context, CustomEventBannerListener listener,
            String serverParameter, AdSize size, MediationAdRequest mediationAdRequest,
            Bundle customEventExtras);

    void onDestroy();

    void onPause();

    void onResume();
}
