package best.phone.cleaner.boost.analytics;

import android.text.TextUtils;
import android.util.Log;

/**
 * Event and screen logging. No analytics service is linked into this build, so each event is
 * written to the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(String... names) {
        Log.d(TAG, "event: " + TextUtils.join(" / ", names));
    }

    public static void logScreen(String name) {
        Log.d(TAG, "screen: " + name);
    }
}
