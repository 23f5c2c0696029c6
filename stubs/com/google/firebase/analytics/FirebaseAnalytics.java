// Stand-in for the Firebase Analytics SDK's FirebaseAnalytics (not served here: see README.md).
package com.google.firebase.analytics;

import android.content.Context;

/** The app's analytics instance; nothing is collected or sent. */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
