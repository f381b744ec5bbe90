/*
 * Stand-in for the crash-report SDK's set-up entry (called from SplashActivity.initSdks), which
 * is not rebuilt here: nothing is set up and no reports are sent.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /** Starts the given kits. */
    public static void with(Context context, Object... kits) {
    }
}
