// Stand-in for the Google Mobile Ads SDK's MediationAdRequest (not served here: see README.md).
package com.google.android.gms.ads.mediation;

import java.util.Date;

/** The targeting that mediation hands to a custom event with each request. */
public interface MediationAdRequest {
    Date getBirthday();

    /** One of AdRequest's GENDER_ constants. */
    int getGender();
}
