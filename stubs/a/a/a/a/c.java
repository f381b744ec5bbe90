/*
 * Stand-in for the crash-report SDK's set-up entry (called from SplashActivity.initSdks), which
 * is not rebuilt here: nothing is set up and no reports are sent.
 */
package a.a.a.a;

import android.content.Context;

public class c {
    /** Starts the given kits. */
    public static void a(Context context, Object... kits) {
    }
}
