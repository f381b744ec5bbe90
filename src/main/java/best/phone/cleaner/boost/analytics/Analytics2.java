package best.phone.cleaner.boost.analytics;

/**
 * The second event log that screens report button taps to; it writes through Analytics.
 */
public enum Analytics2 {
    INSTANCE;

    public void logEvent(String name) {
        Analytics.logEvent(name);
    }
}
