/*
 * Stand-in for the Facebook SDK's app-event logging, which is not rebuilt here: no events are
 * sent anywhere.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
