package best.phone.cleaner.boost.applock.view.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Resource look-ups for the pattern screens.
 */
public class ResourceUtils {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * The dimension in pixels.
     */
    public static float getDimension(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }
}
