package best.phone.cleaner.boost.utils;

/**
 * A size split for display: value "20.5", unit "MB", and both together in text "20.5 MB".
 */
public class FormattedSize {
    public final String text;
    public final String value;
    public final String unit;

    public FormattedSize(String value, String unit) {
        this.value = value;
        this.unit = unit;
        this.text = value + " " + unit;
    }
}
