package best.phone.cleaner.boost.utils.config;

import android.content.Context;

import best.phone.cleaner.boost.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The ad configuration, kept in SharedPreferences: the network that loads the native ads
 * ("fb" Facebook first, anything else DU), the lock screen shown on screen off ("w" window,
 * "a" activity) and how often each interstitial ("b" boost result, "j" junk result) may show:
 * at most three a day, an hour apart. The day's counts start afresh at init and at screen off.
 */
public class AdConfigManager {
    private static final String KEY_AD_TYPE = "ad_config_ad_type";
    private static final String KEY_LOCK_TYPE = "ad_config_lock_type";
    private static final String KEY_SHOWN_DAY = "ad_config_shown_day";
    private static final String KEY_SHOWN_COUNT = "ad_config_shown_count_";
    private static final String KEY_SHOWN_TIME = "ad_config_shown_time_";

    private static final String DEFAULT_AD_TYPE = "fb";
    private static final String DEFAULT_LOCK_TYPE = "w";
    private static final String[] INTERSTITIAL_KEYS = {"b", "j"};
    private static final int MAX_SHOWS_PER_DAY = 3;
    private static final long MIN_SHOW_INTERVAL = 60 * 60 * 1000L;

    private static AdConfigManager instance;
    private final Context appContext;

    private AdConfigManager(Context appContext) {
        this.appContext = appContext;
    }

    /** One instance per application. */
    public static synchronized AdConfigManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new AdConfigManager(appContext);
        }
        return instance;
    }

    /** Stores the default configuration on the first start and starts a new day's counts. */
    public void init() {
        if (PreferenceUtils.getString(appContext, KEY_AD_TYPE, null) == null) {
            PreferenceUtils.putValue(appContext, KEY_AD_TYPE, DEFAULT_AD_TYPE);
        }
        if (PreferenceUtils.getString(appContext, KEY_LOCK_TYPE, null) == null) {
            PreferenceUtils.putValue(appContext, KEY_LOCK_TYPE, DEFAULT_LOCK_TYPE);
        }
        resetCountsOnNewDay();
    }

    /** The network that loads native ads: "fb" for Facebook, otherwise DU. */
    public String getAdType() {
        return PreferenceUtils.getString(appContext, KEY_AD_TYPE, DEFAULT_AD_TYPE);
    }

    /** The lock screen shown on screen off: "w" (window) or "a" (activity). */
    public String getLockType() {
        return PreferenceUtils.getString(appContext, KEY_LOCK_TYPE, DEFAULT_LOCK_TYPE);
    }

    /** Whether the interstitial of this key may show now: under the daily limit, an hour after the last. */
    public boolean shouldShow(String key) {
        int count = PreferenceUtils.getInt(appContext, KEY_SHOWN_COUNT + key, 0);
        long lastShown = PreferenceUtils.getLong(appContext, KEY_SHOWN_TIME + key, -1L);
        return count < MAX_SHOWS_PER_DAY
                && (lastShown == -1L || System.currentTimeMillis() - lastShown >= MIN_SHOW_INTERVAL);
    }

    /** Counts a shown interstitial of this key. */
    public void recordShown(String key) {
        int count = PreferenceUtils.getInt(appContext, KEY_SHOWN_COUNT + key, 0);
        PreferenceUtils.putValue(appContext, KEY_SHOWN_COUNT + key, count + 1);
        PreferenceUtils.putValue(appContext, KEY_SHOWN_TIME + key, System.currentTimeMillis());
    }

    /** Screen off: a new day's counts start if the day has changed. */
    public void onScreenOff() {
        resetCountsOnNewDay();
    }

    private void resetCountsOnNewDay() {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(PreferenceUtils.getString(appContext, KEY_SHOWN_DAY, null))) {
            for (String key : INTERSTITIAL_KEYS) {
                PreferenceUtils.putValue(appContext, KEY_SHOWN_COUNT + key, 0);
            }
            PreferenceUtils.putValue(appContext, KEY_SHOWN_DAY, today);
        }
    }
}
