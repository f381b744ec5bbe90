package best.phone.cleaner.boost.cool.manager;

import android.content.Context;

import best.phone.cleaner.boost.cool.temperature.CpuTemperature;
import best.phone.cleaner.boost.utils.PreferenceUtils;

/**
 * Keeps the last battery temperature that ControlService's receiver hands over (saved, so it
 * outlives the process) and decides when a cool push is due.
 */
public class CoolManager {
    private static final String KEY_TEMPERATURE = "battery_temperature";
    /** At most one cool push in this time. */
    public static final long COOL_NOTIFY_INTERVAL = 60 * 60 * 1000L;

    private static CoolManager instance;
    private Context context;

    private CoolManager(Context context) {
        this.context = context;
    }

    public static synchronized CoolManager getInstance(Context context) {
        if (instance == null) {
            instance = new CoolManager(context.getApplicationContext());
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * temperature in whole degrees Celsius.
     */
    public void updateTemperature(int temperature) {
        PreferenceUtils.putValue(context, KEY_TEMPERATURE, temperature);
    }

    /**
     * The last temperature handed over, in degrees Celsius; 0 before the first.
     */
    public int getTemperature() {
        return PreferenceUtils.getInt(context, KEY_TEMPERATURE, 0);
    }

    /**
     * The temperature is high, the phone was not cooled lately, and no cool push was made within
     * COOL_NOTIFY_INTERVAL.
     */
    public boolean isCoolNeeded(Context context) {
        return CpuTemperature.getInstance(context).isOverheated(context)
                && !PreferenceUtils.isRecentlyCooled(context)
                && System.currentTimeMillis() - PreferenceUtils.getCoolNotifyTime(context) >= COOL_NOTIFY_INTERVAL;
    }
}
