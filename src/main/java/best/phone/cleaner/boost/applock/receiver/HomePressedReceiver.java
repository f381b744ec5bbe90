package best.phone.cleaner.boost.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import best.phone.cleaner.boost.applock.service.AppLockService;

/**
 * Hides the password window when the home key is pressed (ACTION_CLOSE_SYSTEM_DIALOGS with
 * reason "homekey"). AppLockService registers it while its window shows.
 */
public class HomePressedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            AppLockService.hidePasswordWindow(context.getApplicationContext());
        }
    }
}
