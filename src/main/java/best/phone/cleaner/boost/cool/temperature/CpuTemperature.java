package best.phone.cleaner.boost.cool.temperature;

import android.content.Context;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.cool.manager.CoolManager;
import best.phone.cleaner.boost.utils.PreferenceUtils;

/**
 * The phone's temperature as the app shows it, read from what CoolManager keeps, in the unit the
 * settings choose.
 */
public class CpuTemperature {
    /** From this many degrees Celsius on, the phone counts as overheated. */
    public static final int OVERHEAT_TEMPERATURE = 40;

    private static CpuTemperature instance;

    public static synchronized CpuTemperature getInstance(Context context) {
        if (instance == null) {
            instance = new CpuTemperature();
        }
        return instance;
    }

    public boolean isOverheated(Context context) {
        return CoolManager.getInstance(context).getTemperature() >= OVERHEAT_TEMPERATURE;
    }

    /**
     * The temperature with its unit, such as "42°C" or "108°F".
     */
    public String getTemperatureText(Context context) {
        int celsius = CoolManager.getInstance(context).getTemperature();
        if (PreferenceUtils.isCelsius(context)) {
            return context.getString(R.string.temperature_value_c, celsius);
        }
        return context.getString(R.string.temperature_value_f, Math.round(celsius * 9 / 5f + 32));
    }

    /**
     * The main page's warning, such as "CPU overheated: 42°C".
     */
    public String getWarningText(Context context) {
        return context.getString(R.string.temperature_warning, getTemperatureText(context));
    }
}
