// Stand-in for the Taiwan Mobile ad SDK's TWMAdView (not served here: see README.md).
package com.taiwanmobile.pt.adp.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner of the Taiwan Mobile network. No ad network is reached: each load answers the listener
 * on the main looper as a network with nothing to show does, with NO_FILL. A destroyed view reports
 * nothing more. Tests find the latest view with {@link #lastCreated} and make it report other
 * callbacks through {@link #getAdListener}.
 */
public class TWMAdView extends FrameLayout implements TWMAd {
    private static TWMAdView lastCreated;

    private final TWMAdSize adSize;
    private TWMAdViewListener listener;
    private TWMAdRequest request;

    public TWMAdView(Activity activity, TWMAdSize adSize, String adUnitId) {
        super(activity);
        this.adSize = adSize;
        lastCreated = this;
    }

    public void setAdListener(TWMAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd(TWMAdRequest request) {
        this.request = request;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(TWMAdView.this, TWMAdRequest.ErrorCode.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    /** Stand-in only: the view created last. */
    public static TWMAdView lastCreated() {
        return lastCreated;
    }

    /** Stand-in only. */
    public TWMAdSize getAdSize() {
        return adSize;
    }

    /** Stand-in only: the request of the last load. */
    public TWMAdRequest getAdRequest() {
        return request;
    }

    /** Stand-in only: the listener, or null once destroyed. */
    public TWMAdViewListener getAdListener() {
        return listener;
    }
}
