package best.phone.cleaner.boost;

import android.app.Application;

/**
 * The app's Application: reachable from anywhere through getInstance().
 */
public class CustomApplication extends Application {
    private static CustomApplication instance;

    public static CustomApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
