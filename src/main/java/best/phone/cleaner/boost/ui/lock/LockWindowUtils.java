package best.phone.cleaner.boost.ui.lock;

import android.os.Build;
import android.view.WindowManager;

/**
 * Window type for the views the app draws over other apps.
 */
public class LockWindowUtils {

    /**
     * TYPE_APPLICATION_OVERLAY from Android O on, TYPE_PHONE before it.
     */
    public static int getWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }
}
