/*
 * Stand-in for the crash-report kit handed to Fabric.with at start, which is not rebuilt here:
 * it does nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
