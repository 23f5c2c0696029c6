// Stand-in for the Taiwan Mobile ad SDK's TWMAdSize (not served here: see README.md).
package com.taiwanmobile.pt.adp.view;

/** The banner sizes that a TWMAdView can request. */
public enum TWMAdSize {
    SMART_BANNER, BANNER, IAB_BANNER, IAB_MRECT, IAB_LEADERBOARD
}
