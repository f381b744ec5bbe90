/*
 * Replacement for the keep-alive library's alarm, which is not served from Maven Central: an
 * AlarmManager repeat that starts the given service every so many seconds.
 */
package com.keepalive.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class ServiceAlarm {
    /** Starts serviceClass every intervalSeconds, the first time one interval from now. */
    public static void schedule(Context context, Class<? extends Service> serviceClass, int intervalSeconds) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent operation = PendingIntent.getService(context, 0,
                new Intent(context, serviceClass), flags);
        long intervalMillis = intervalSeconds * 1000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + intervalMillis, intervalMillis, operation);
    }
}
