// Stand-in for the Taiwan Mobile ad SDK's TWMAdViewListener (not served here: see README.md).
package com.taiwanmobile.pt.adp.view;

/** What a TWMAdView reports about its ad. */
public interface TWMAdViewListener {
    void onReceiveAd(TWMAd ad);

    void onFailedToReceiveAd(TWMAd ad, TWMAdRequest.ErrorCode errorCode);

    void onPresentScreen(TWMAd ad);

    void onDismissScreen(TWMAd ad);

    void onLeaveApplication(TWMAd ad);
}
