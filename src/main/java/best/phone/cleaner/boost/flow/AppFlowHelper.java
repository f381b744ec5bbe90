package best.phone.cleaner.boost.flow;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import best.phone.cleaner.boost.CustomApplication;

/**
 * Opens the app's screens from the background (pushes).
 */
public class AppFlowHelper {

    /**
     * From Android 10 on, a screen may be opened from the background only with the "display over
     * other apps" permission.
     */
    public static boolean isEnabled() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }
        return Settings.canDrawOverlays(CustomApplication.getInstance());
    }

    public static void launchActivity(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
