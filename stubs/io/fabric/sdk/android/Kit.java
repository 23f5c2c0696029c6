// Stand-in for the Fabric SDK's Kit (not served here: see README.md).
package io.fabric.sdk.android;

/** A part of Fabric, such as Crashlytics, that Fabric.with starts. */
public abstract class Kit {
}
