package best.phone.cleaner.boost.utils;

import android.app.Activity;
import android.content.Context;

import best.phone.cleaner.boost.analytics.Analytics;
import best.phone.cleaner.boost.utils.memory.ProcessKiller;

/**
 * The phone's health score, 0 to 100, shown on the main page: 80 and up is good, 60 to 79
 * normal, below 60 in danger.
 */
public class ScoreUtils {
    public static final int GOOD_SCORE = 80;
    public static final int NORMAL_SCORE = 60;

    /** Taken off while a boost is due. */
    private static final int BOOST_DUE_PENALTY = 10;

    /**
     * Starts from 100. While a boost is due, 10 is taken off and half of each RAM percent above
     * 40 (up to 30 more); RAM of a freshly boosted phone is not counted. Two fifths of each
     * storage percent above 50 are taken off (up to 20).
     * Example: boost due, RAM 70%, storage 80%: 100 - 10 - 15 - 12 = 63.
     */
    public static int computeScore(Context context, int memoryPercent, int storagePercent) {
        int score = 100;
        if (PreferenceUtils.shouldBoost(context)) {
            score -= BOOST_DUE_PENALTY;
            score -= Math.max(0, memoryPercent - 40) / 2;
        }
        score -= Math.max(0, storagePercent - 50) * 2 / 5;
        return Math.max(0, Math.min(100, score));
    }

    /**
     * Logs the band of the score the main page opens with.
     */
    public static void onMainPageCreated(Activity activity) {
        StorageInfo storageInfo = new StorageInfo();
        int storagePercent = storageInfo.getTotalSize() <= 0 ? 0
                : (int) (storageInfo.getUsedSize() * 100 / storageInfo.getTotalSize());
        int score = computeScore(activity, ProcessKiller.getMemoryUsagePercent(activity), storagePercent);
        String band = score >= GOOD_SCORE ? "good" : score >= NORMAL_SCORE ? "normal" : "danger";
        Analytics.logEvent("main_page", "health_score", band);
    }
}
