package best.phone.cleaner.boost.utils.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread handler for delayed ad work; {@link #destroy()} drops whatever is still pending.
 */
public class AdHandler extends Handler {
    public AdHandler() {
        super(Looper.getMainLooper());
    }

    public void destroy() {
        removeCallbacksAndMessages(null);
    }
}
