// Stand-in for the Firebase Instance ID SDK's FirebaseInstanceId (not served here: see README.md).
package com.google.firebase.iid;

/** The app's instance ID for push messages; no messaging server issues a token here. */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The push token, or null while none has been issued, as is always the case here. */
    public String getToken() {
        return null;
    }
}
