package best.phone.cleaner.boost.ui.lock;

import android.content.Context;

import best.phone.cleaner.boost.ui.activity.NewSimpleLockActivity;

/**
 * The lock screen of lock type "w": the same screen as NewSimpleLockActivity (lock type "a"),
 * started as its own activity.
 */
public class WmSimpleLockActivity extends NewSimpleLockActivity {

    public static void launch(Context context, String channel) {
        startLock(context, channel, WmSimpleLockActivity.class);
    }
}
