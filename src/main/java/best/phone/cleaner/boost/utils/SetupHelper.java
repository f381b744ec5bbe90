package best.phone.cleaner.boost.utils;

import android.content.Context;

import best.phone.cleaner.boost.service.ControlService;

/**
 * Set-up run when the app starts: starts ControlService (screen, battery and app lock watch).
 */
public class SetupHelper {

    public static void setup(Context context) {
        ControlService.startIfNeeded(context.getApplicationContext());
    }
}
