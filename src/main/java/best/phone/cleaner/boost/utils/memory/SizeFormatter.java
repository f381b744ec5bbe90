package best.phone.cleaner.boost.utils.memory;

import java.util.Locale;

/**
 * Byte counts as short texts such as "512 B", "20.5 MB" or "3.2 GB" (1 KB = 1024 B).
 */
public class SizeFormatter {
    public static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String format(long size) {
        int unit = unitIndex(size);
        return formatValue(size, unit, Locale.getDefault()) + " " + UNITS[unit];
    }

    /**
     * Index into UNITS of the largest unit that size reaches.
     */
    public static int unitIndex(long size) {
        int unit = 0;
        double value = size;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit;
    }

    /**
     * The number of size in the given unit: whole bytes, else one decimal below 100 and none from
     * 100 up.
     */
    public static String formatValue(long size, int unit, Locale locale) {
        if (unit == 0) {
            return String.valueOf(size);
        }
        double value = size / Math.pow(1024, unit);
        return String.format(locale, value < 100 ? "%.1f" : "%.0f", value);
    }
}
