// Stand-in for the Google Mobile Ads SDK's NativeAdOptions (not served here: see README.md).
package com.google.android.gms.ads.formats;

/** How native ads are to be shown: the corner for the AdChoices icon. */
public final class NativeAdOptions {
    /**
     * Never read here, unlike the SDK's class, which exposes it through getAdChoicesPlacement.
     */
    private final int adChoicesPlacement;

    private NativeAdOptions(int adChoicesPlacement) {
        this.adChoicesPlacement = adChoicesPlacement;
    }

    public static final class Builder {
        private int adChoicesPlacement;

        public Builder setAdChoicesPlacement(int placement) {
            adChoicesPlacement = placement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(adChoicesPlacement);
        }
    }
}
