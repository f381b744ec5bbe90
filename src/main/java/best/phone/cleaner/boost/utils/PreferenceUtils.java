package best.phone.cleaner.boost.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import best.phone.cleaner.boost.utils.config.AdConfigManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings and recorded times, kept in the default shared preferences. Values of any
 * kind are written with putValue; the named helpers below hold the app's rules on them.
 */
public class PreferenceUtils {
    public static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";
    public static final String KEY_LAST_BOOST_TIME = "last_boost_time";
    public static final String KEY_COOL_TIME = "last_cool_time";
    public static final String KEY_COOL_NOTIFY_TIME = "cool_notify_time";
    public static final String KEY_LAST_SCAN_TIME = "last_cache_scan_time";
    public static final String KEY_CELSIUS = "temperature_celsius";
    public static final String KEY_NOTIFICATION = "notification_enabled";
    public static final String KEY_COOL_PUSH = "cool_push_enabled";
    public static final String KEY_SCREEN_LOCK = "screen_lock_enabled";
    public static final String KEY_SIMPLE_LOCK = "simple_lock_enabled";
    public static final String KEY_BATTERY_LOCK = "battery_lock_enabled";
    public static final String KEY_CHARGING_LOCK = "charging_lock_enabled";
    public static final String KEY_RATED = "rate_us_done";
    public static final String KEY_RATE_DIALOG_TIME = "rate_dialog_show_time";
    public static final String KEY_IGNORE_LIST = "boost_ignore_list";

    /** A boost is due again this long after the last one. */
    public static final long BOOST_INTERVAL = 5 * 60 * 1000L;
    /** A cooling counts as recent for this long. */
    public static final long COOL_INTERVAL = 30 * 60 * 1000L;
    /** A cache scan stays valid for this long after it started. */
    public static final long CACHE_SCAN_INTERVAL = 5 * 60 * 1000L;
    /** The rate dialog shows at most once in this time. */
    public static final long RATE_DIALOG_INTERVAL = 24 * 60 * 60 * 1000L;

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * A copy of the saved set, so callers may change it freely; defValue when none is saved.
     */
    public static Set<String> getStringSet(Context context, String key, Set<String> defValue) {
        Set<String> saved = prefs(context).getStringSet(key, null);
        return saved == null ? defValue : new HashSet<>(saved);
    }

    /**
     * Saves a copy of set; null removes the key.
     */
    public static void putStringSet(Context context, String key, Set<String> set) {
        putValue(context, key, set);
    }

    /**
     * Writes a Boolean, Integer, Long, Float, String or Set of String under key; null removes the
     * key. Sets are copied, so later changes to the caller's set are not saved by accident.
     */
    @SuppressWarnings("unchecked")
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, new HashSet<>((Set<String>) value));
        } else {
            throw new IllegalArgumentException("Unsupported preference type: " + value.getClass());
        }
        editor.apply();
    }

    /**
     * -1 until the first launch is recorded.
     */
    public static long getFirstLaunchTime(Context context) {
        return getLong(context, KEY_FIRST_LAUNCH_TIME, -1L);
    }

    public static void setFirstLaunchTime(Context context, long time) {
        putValue(context, KEY_FIRST_LAUNCH_TIME, time);
    }

    /**
     * 0 until the first boost is recorded.
     */
    public static long getLastBoostTime(Context context) {
        return getLong(context, KEY_LAST_BOOST_TIME, 0L);
    }

    public static void setLastBoostTime(Context context, long time) {
        putValue(context, KEY_LAST_BOOST_TIME, time);
    }

    /**
     * A boost is due when none was recorded within BOOST_INTERVAL.
     */
    public static boolean shouldBoost(Context context) {
        return System.currentTimeMillis() - getLastBoostTime(context) >= BOOST_INTERVAL;
    }

    /**
     * Records when the CPU was cooled.
     */
    public static void setCoolTime(Context context, long time) {
        putValue(context, KEY_COOL_TIME, time);
    }

    public static long getCoolTime(Context context) {
        return getLong(context, KEY_COOL_TIME, 0L);
    }

    /**
     * True when a cooling was recorded within COOL_INTERVAL.
     */
    public static boolean isRecentlyCooled(Context context) {
        return System.currentTimeMillis() - getCoolTime(context) < COOL_INTERVAL;
    }

    /**
     * The cooler guide of a result page is left out while a recent cooling is recorded.
     */
    public static boolean shouldHideCoolerGuide(Context context) {
        return isRecentlyCooled(context);
    }

    /**
     * Records when a cool push last launched the cooler.
     */
    public static void setCoolNotifyTime(Context context, long time) {
        putValue(context, KEY_COOL_NOTIFY_TIME, time);
    }

    public static long getCoolNotifyTime(Context context) {
        return getLong(context, KEY_COOL_NOTIFY_TIME, 0L);
    }

    public static void setLastScanTime(Context context, long time) {
        putValue(context, KEY_LAST_SCAN_TIME, time);
    }

    /**
     * The last cache scan, counted from its end, is younger than CACHE_SCAN_INTERVAL.
     */
    public static boolean isCacheScanValid(Context context) {
        return System.currentTimeMillis() - getLong(context, KEY_LAST_SCAN_TIME, 0L) < CACHE_SCAN_INTERVAL;
    }

    /**
     * Temperatures show in Celsius unless Fahrenheit was chosen.
     */
    public static boolean isCelsius(Context context) {
        return getBoolean(context, KEY_CELSIUS, true);
    }

    public static void setCelsius(Context context, boolean celsius) {
        putValue(context, KEY_CELSIUS, celsius);
    }

    /**
     * The temperature unit option: the same setting as setCelsius (true Celsius, false Fahrenheit).
     */
    public static void setTemperatureOption(Context context, boolean celsius) {
        setCelsius(context, celsius);
    }

    /**
     * The app's notifications and pushes (such as the cool push); on unless turned off.
     */
    public static boolean isNotificationEnabled(Context context) {
        return getBoolean(context, KEY_NOTIFICATION, true);
    }

    public static void setNotificationEnabled(Context context, boolean enabled) {
        putValue(context, KEY_NOTIFICATION, enabled);
    }

    /**
     * The cool push, one kind of push (KEY_COOL_PUSH); on unless turned off.
     */
    public static boolean isCoolEnabled(Context context) {
        return getBoolean(context, KEY_COOL_PUSH, true);
    }

    /**
     * Smart-locker switches (written with putValue under their KEY_), all on unless turned off.
     * Screen off on battery shows the simple lock when the screen lock and the simple lock are
     * on; screen off while charging shows the charging lock when the battery lock and the
     * charging lock are on.
     */
    public static boolean isScreenLockEnabled(Context context) {
        return getBoolean(context, KEY_SCREEN_LOCK, true);
    }

    public static boolean isSimpleLockEnabled(Context context) {
        return getBoolean(context, KEY_SIMPLE_LOCK, true);
    }

    public static boolean isBatteryLockEnabled(Context context) {
        return getBoolean(context, KEY_BATTERY_LOCK, true);
    }

    public static boolean isChargingLockEnabled(Context context) {
        return getBoolean(context, KEY_CHARGING_LOCK, true);
    }

    /**
     * The smart locker exists only for the lock types that have a lock screen: "w" and "a".
     */
    public static boolean isSmartLockerAvailable(Context context) {
        String lockType = AdConfigManager.getInstance(context).getLockType();
        return "w".equals(lockType) || "a".equals(lockType);
    }

    /**
     * Records that the user rated the app; the rate dialog then never shows again.
     */
    public static void setRated(Context context, boolean rated) {
        putValue(context, KEY_RATED, rated);
    }

    /**
     * Records when the rate dialog was shown.
     */
    public static void setRateDialogShowTime(Context context, long time) {
        putValue(context, KEY_RATE_DIALOG_TIME, time);
    }

    /**
     * Not rated yet, at least one boost recorded, and the dialog not shown within
     * RATE_DIALOG_INTERVAL.
     */
    public static boolean shouldShowRateDialog(Context context) {
        if (getBoolean(context, KEY_RATED, false)) {
            return false;
        }
        if (getLastBoostTime(context) == 0L) {
            return false;
        }
        return System.currentTimeMillis() - getLong(context, KEY_RATE_DIALOG_TIME, 0L) >= RATE_DIALOG_INTERVAL;
    }

    /**
     * Packages the boost leaves alone; empty when none are saved.
     */
    public static Set<String> getIgnoreList(Context context) {
        return getStringSet(context, KEY_IGNORE_LIST, new HashSet<String>());
    }

    public static void setIgnoreList(Context context, Set<String> packages) {
        putValue(context, KEY_IGNORE_LIST, packages);
    }
}
