package best.phone.cleaner.boost.event;

/**
 * Immutable once built: packageName is set only in the constructor and never reassigned.
 */
public class EnterPasswordSuccessfulEvent {
    private String packageName;

    public EnterPasswordSuccessfulEvent(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
