package best.phone.cleaner.boost.applock.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import best.phone.cleaner.boost.applock.EnterPasswordActivity;
import best.phone.cleaner.boost.applock.OpenAppLockListActivity;
import best.phone.cleaner.boost.utils.PreferenceUtils;

import java.util.List;
import java.util.Set;

/**
 * App lock state and entry points: usage access, the stored password, the app in front.
 */
public class AppLockUtils {
    /** How far back the usage events are read to find the app in front. */
    private static final long TOP_APP_WINDOW = 60 * 1000;
    /** The last app seen coming to the front; it stays in front until another one does. */
    private static String lastTopPackage;

    /**
     * True when this app may read usage stats (usage access granted in the settings).
     * Before Lollipop no such permission exists.
     */
    public static boolean hasAccessPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when an app lock pattern is stored.
     */
    public static boolean isPasswordSet(Context context) {
        return !TextUtils.isEmpty(PreferenceUtils.getString(context, "app_lock_password", ""));
    }

    /**
     * Opens app lock: the pattern check when a password is set, else the set-up list.
     */
    public static void openAppLock(Context context) {
        if (isPasswordSet(context)) {
            EnterPasswordActivity.start(context);
        } else {
            OpenAppLockListActivity.launch(context);
        }
    }

    /**
     * Opens the system's usage access settings.
     */
    public static void openAccessSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The package of the app in front when it is one of the locked apps, else null.
     */
    public static String getTopLockedPackage(Context context) {
        String topPackage = getTopPackage(context);
        Set<String> lockedPkgs = PreferenceUtils.getStringSet(context, "app_lock_key", null);
        if (topPackage != null && lockedPkgs != null && lockedPkgs.contains(topPackage)) {
            return topPackage;
        }
        return null;
    }

    /**
     * The app in front: the last one moved to the foreground in the usage events of the last
     * minute, else the most recently used one in the usage stats of that minute, else the last
     * one seen. Before Lollipop the running tasks tell it.
     */
    private static String getTopPackage(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
                return null;
            }
            return tasks.get(0).topActivity.getPackageName();
        }
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return lastTopPackage;
        }
        long now = System.currentTimeMillis();
        String topPackage = null;
        UsageEvents events = usm.queryEvents(now - TOP_APP_WINDOW, now);
        if (events != null) {
            UsageEvents.Event event = new UsageEvents.Event();
            long lastTime = 0;
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND
                        && event.getTimeStamp() >= lastTime) {
                    lastTime = event.getTimeStamp();
                    topPackage = event.getPackageName();
                }
            }
        }
        if (topPackage == null) {
            List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                    now - TOP_APP_WINDOW, now);
            if (stats != null) {
                long lastUsed = now - TOP_APP_WINDOW;
                for (UsageStats usage : stats) {
                    if (usage.getLastTimeUsed() > lastUsed) {
                        lastUsed = usage.getLastTimeUsed();
                        topPackage = usage.getPackageName();
                    }
                }
            }
        }
        if (topPackage != null) {
            lastTopPackage = topPackage;
        }
        return lastTopPackage;
    }
}
