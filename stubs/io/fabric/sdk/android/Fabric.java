// Stand-in for the Fabric SDK's Fabric (not served here: see README.md).
package io.fabric.sdk.android;

import android.content.Context;

/** Starts the given kits; with no Fabric service here they report nothing. */
public class Fabric {
    private static Fabric singleton;

    private Fabric() {
    }

    /**
     * The kits are ignored here; the SDK's Fabric.with initializes each one.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
