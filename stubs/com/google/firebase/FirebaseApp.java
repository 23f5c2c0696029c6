// Stand-in for the Firebase SDK's FirebaseApp (not served here: see README.md).
package com.google.firebase;

import android.content.Context;

/** The app's Firebase instance; with no Firebase project here it holds no settings. */
public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    /**
     * Never null here; the SDK returns null when the app's resources hold no Firebase options.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
