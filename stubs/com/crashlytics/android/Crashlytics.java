// Stand-in for the Crashlytics SDK's Crashlytics kit (not served here: see README.md).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** The crash-reporting kit; no crash reports are sent from here. */
public class Crashlytics extends Kit {
}
