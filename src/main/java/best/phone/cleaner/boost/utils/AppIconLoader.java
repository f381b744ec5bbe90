package best.phone.cleaner.boost.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import best.phone.cleaner.boost.CustomApplication;
import best.phone.cleaner.boost.model.AppJunkEntry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Installed apps with their names and icons, from the package manager. Icons are kept by
 * ResourceManager.
 */
public class AppIconLoader {

    /**
     * The user's apps by package name: apps that are not system apps, and system apps that can
     * be launched; this app is left out. Each call makes new entries, none selected.
     */
    public static Map<String, AppJunkEntry> getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Map<String, AppJunkEntry> apps = new LinkedHashMap<>();
        List<ApplicationInfo> installed = pm.getInstalledApplications(0);
        for (ApplicationInfo appInfo : installed) {
            if (appInfo.packageName.equals(context.getPackageName())) {
                continue;
            }
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && pm.getLaunchIntentForPackage(appInfo.packageName) == null) {
                continue;
            }
            AppJunkEntry entry = new AppJunkEntry();
            entry.packageName = appInfo.packageName;
            entry.label = appInfo.loadLabel(pm).toString();
            entry.path = appInfo.sourceDir;
            entry.icon = cachedIcon(context, appInfo);
            apps.put(entry.packageName, entry);
        }
        return apps;
    }

    /**
     * The icon of an installed package, or the default app icon when it is not installed.
     */
    public static Drawable getAppIcon(String packageName) {
        Context context = CustomApplication.getInstance();
        PackageManager pm = context.getPackageManager();
        try {
            return cachedIcon(context, pm.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }

    /**
     * The icon of the installed app whose name is label, or the default app icon when none has
     * that name.
     */
    public static Drawable getIcon(String label) {
        Context context = CustomApplication.getInstance();
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo appInfo : pm.getInstalledApplications(0)) {
            if (appInfo.loadLabel(pm).toString().equals(label)) {
                return cachedIcon(context, appInfo);
            }
        }
        return pm.getDefaultActivityIcon();
    }

    /**
     * The name of an installed package, or the package name when it is not installed.
     */
    public static String getAppName(String packageName) {
        PackageManager pm = CustomApplication.getInstance().getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    private static Drawable cachedIcon(Context context, ApplicationInfo appInfo) {
        ResourceManager resources = ResourceManager.getInstance(context);
        Drawable icon = resources.getIcon(appInfo.packageName);
        if (icon == null) {
            icon = appInfo.loadIcon(context.getPackageManager());
            resources.putIcon(appInfo.packageName, icon);
        }
        return icon;
    }
}
