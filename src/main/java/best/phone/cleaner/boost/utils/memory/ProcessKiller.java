package best.phone.cleaner.boost.utils.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Running processes, their memory, and the device memory, from ActivityManager; ends background
 * processes by package.
 */
public class ProcessKiller {

    /**
     * The running app processes, leaving out this app, system apps and the packages of
     * ignoreList (null for none). Each comes checked, with its memory (PSS) and, when the package
     * is installed, its app name and icon; otherwise the process name stands for the app name.
     */
    public static List<AppProcessInfo> getRunningProcesses(Context context, Set<String> ignoreList) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        List<AppProcessInfo> result = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
        if (running == null) {
            return result;
        }
        for (ActivityManager.RunningAppProcessInfo process : running) {
            String packageName = process.pkgList != null && process.pkgList.length > 0
                    ? process.pkgList[0] : toPackageName(process.processName);
            if (packageName.equals(context.getPackageName())
                    || (ignoreList != null && ignoreList.contains(packageName))) {
                continue;
            }
            AppProcessInfo info = new AppProcessInfo(process.processName, process.pid, process.uid);
            info.packageName = packageName;
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                info.appName = appInfo.loadLabel(pm).toString();
                info.icon = appInfo.loadIcon(pm);
            } catch (PackageManager.NameNotFoundException e) {
                info.appName = process.processName;
            }
            result.add(info);
        }
        // One call for all processes; the array keeps the order of the pids.
        int[] pids = new int[result.size()];
        for (int i = 0; i < pids.length; i++) {
            pids[i] = result.get(i).pid;
        }
        Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(pids);
        if (memoryInfos != null) {
            for (int i = 0; i < memoryInfos.length && i < result.size(); i++) {
                // getTotalPss is in KB
                result.get(i).memory = memoryInfos[i].getTotalPss() * 1024L;
            }
        }
        return result;
    }

    /**
     * Ends the background processes of a package; a process name ("pkg:remote") stands for its
     * package.
     */
    public static void killProcess(String name, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(toPackageName(name));
    }

    /**
     * Share of the device memory in use, 0 to 100.
     */
    public static int getMemoryUsagePercent(Context context) {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(context);
        if (memoryInfo.totalMem <= 0) {
            return 0;
        }
        return (int) ((memoryInfo.totalMem - memoryInfo.availMem) * 100 / memoryInfo.totalMem);
    }

    /**
     * "used / total", such as "2.1 GB / 3.7 GB".
     */
    public static String getMemoryUsageText(Context context) {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(context);
        return SizeFormatter.format(memoryInfo.totalMem - memoryInfo.availMem) + " / "
                + SizeFormatter.format(memoryInfo.totalMem);
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    private static String toPackageName(String processName) {
        int colon = processName.indexOf(':');
        return colon < 0 ? processName : processName.substring(0, colon);
    }
}
