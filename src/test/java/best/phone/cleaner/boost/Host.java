/*
 * Sets up static state the app reads: start clears the process list, registers binders for
 * BoostService and CleanerService, gives the device 4 GiB of memory with 1 GiB available and
 * registers StatFs figures for the data directory. installApp and installAppWithCache add packages
 * to the shadow package manager, and installApp can also add a running process to what the shadow
 * ActivityManager returns. ProcessMemory makes every pid report the same PSS. Because the process
 * list is static, start must come before the installs of each test.
 */
package best.phone.cleaner.boost;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Debug;
import android.os.Environment;
import android.os.IBinder;

import best.phone.cleaner.boost.service.BoostService;
import best.phone.cleaner.boost.service.CleanerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a phone gives the app and Robolectric does not by itself: the bound services answer
 * bindService, the device has memory and storage in use, and running apps have memory.
 */
public class Host {

    /** Memory of each running process, in KB of PSS (robolectric.properties installs it). */
    public static final int PROCESS_PSS_KB = 10 * 1024;

    /**
     * Kept across calls so each installApp adds to the running list rather than replacing it.
     */
    private static final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();

    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        processes.clear();
        // Robolectric creates each service and its binder is registered for an Intent naming that
        // class, so the app's bindService for it gets this binder.
        bind(app, BoostService.class, Robolectric.setupService(BoostService.class).onBind(null));
        bind(app, CleanerService.class, Robolectric.setupService(CleanerService.class).onBind(null));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB total and 1 GiB available, so 3 GiB counts as in use.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        activityManager().setMemoryInfo(memory);
        // A quarter of the blocks are free and available, so three quarters of the data partition
        // count as used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        return app;
    }

    /** Installs an app and, with a pid above 0, runs it. */
    public static void installApp(String packageName, String label, int pid) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(packageInfo(packageName, label));
        // A pid of 0 or less installs the package with no running process.
        if (pid > 0) {
            ActivityManager.RunningAppProcessInfo process =
                    new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName});
            processes.add(process);
            // The shadow gets a new copy, so later additions to processes do not change a list it
            // already handed out.
            activityManager().setProcesses(new ArrayList<>(processes));
        }
    }

    /** Installs an app whose cache holds cacheSize bytes, half of them on external storage. */
    public static void installAppWithCache(String packageName, String label, long cacheSize) {
        PackageStats stats = new PackageStats(packageName);
        // Integer halving puts the odd byte on external storage: 101 bytes give 50 internal and 51
        // external, summing back to cacheSize.
        stats.cacheSize = cacheSize / 2;
        stats.externalCacheSize = cacheSize - stats.cacheSize;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(packageInfo(packageName, label), stats);
    }

    private static PackageInfo packageInfo(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED without FLAG_SYSTEM, so ProcessKiller keeps these apps in its running
        // list.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        return info;
    }

    /** The package whose background processes the app ended last. */
    public static String lastKilledPackage() {
        return activityManager().getBackgroundPackage();
    }

    private static ShadowActivityManager activityManager() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
    }

    private static void bind(Application app, Class<?> service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, service), new ComponentName(app, service), binder);
    }

    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One entry per pid in the same order, which ProcessKiller relies on when it matches
            // entries to processes by index.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // Only dalvikPss is set, the other fields stay at zero, so getTotalPss gives 10240
                // KB and ProcessKiller reports 10240 × 1024 bytes, 10 MiB, for each process.
                infos[i].dalvikPss = PROCESS_PSS_KB;
            }
            return infos;
        }
    }
}
