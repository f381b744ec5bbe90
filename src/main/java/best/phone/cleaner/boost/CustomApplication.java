package best.phone.cleaner.boost;

import android.app.Application;

import best.phone.cleaner.boost.utils.SetupHelper;

/**
 * The app's Application: reachable from anywhere through getInstance(); starts the app's
 * background services when the process starts.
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
        SetupHelper.setup(this);
    }
}
