package best.phone.cleaner.boost;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import best.phone.cleaner.boost.service.BoostService;
import best.phone.cleaner.boost.service.CleanerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a phone gives the app and Robolectric does not by itself: the bound services answer
 * bindService, and the device has memory and storage in use.
 */
public class Host {

    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        bind(app, BoostService.class, Robolectric.setupService(BoostService.class).onBind(null));
        bind(app, CleanerService.class, Robolectric.setupService(CleanerService.class).onBind(null));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        return app;
    }

    private static void bind(Application app, Class<?> service, android.os.IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, service), new ComponentName(app, service), binder);
    }
}
