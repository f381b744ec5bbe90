package best.phone.cleaner.boost.junk;

/**
 * Immutable once built: value is set only in the constructor and never reassigned.
 */
public class Label {
    private String value;

    public Label(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
