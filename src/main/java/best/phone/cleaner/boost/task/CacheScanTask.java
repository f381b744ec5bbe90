package best.phone.cleaner.boost.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;

import best.phone.cleaner.boost.callback.JunkCallback;
import best.phone.cleaner.boost.model.JunkGroup;
import best.phone.cleaner.boost.model.JunkInfo;
import best.phone.cleaner.boost.utils.JunkScanner;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The junk scan: the app caches (category 0, one row an app: this app's cache dirs, every other
 * app's PackageStats), then JunkScanner's file scan. Each item found goes to callback.onProgress
 * on the main thread, the groups are left in JunkScanner, and the whole list goes to
 * callback.onFinish.
 */
public class CacheScanTask extends AsyncTask<Void, JunkInfo, ArrayList<JunkInfo>> {
    /** How long the scan waits for the other apps' PackageStats. */
    private static final long STATS_TIMEOUT_MS = 5000;

    private Context context;
    private Method packageSizeMethod;
    private JunkCallback callback;

    /**
     * packageSizeMethod is PackageManager.getPackageSizeInfo(String, IPackageStatsObserver); when
     * null, only this app's own cache is found.
     */
    public CacheScanTask(Context context, Method packageSizeMethod, JunkCallback callback) {
        this.context = context;
        this.packageSizeMethod = packageSizeMethod;
        this.callback = callback;
    }

    @Override
    protected ArrayList<JunkInfo> doInBackground(Void... params) {
        ArrayList<JunkInfo> result = new ArrayList<>();
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        long ownSize = 0;
        for (File dir : JunkScanner.getCacheDirs(context)) {
            ownSize += sizeOf(dir);
        }
        List<JunkInfo> caches = scanOtherAppCaches();
        // An empty cache is no junk.
        if (ownSize > 0) {
            caches.add(0, new JunkInfo(JunkGroup.CATEGORY_CACHE, appName, context.getPackageName(), ownSize));
        }
        for (JunkInfo info : caches) {
            result.add(info);
            publishProgress(info);
        }

        JunkScanner scanner = JunkScanner.getInstance(context);
        result.addAll(scanner.scan(new JunkCallback() {
            @Override
            public void onProgress(JunkInfo junk, int status) {
                publishProgress(junk);
            }

            @Override
            public void onFinish(ArrayList<JunkInfo> found) {
            }
        }));
        scanner.setResults(result);
        return result;
    }

    @Override
    protected void onProgressUpdate(JunkInfo... values) {
        if (callback != null) {
            callback.onProgress(values[0], JunkCallback.STATUS_PROGRESS);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<JunkInfo> result) {
        if (callback != null) {
            callback.onFinish(result);
        }
    }

    /**
     * A row for each other installed app whose cache (internal and external) is above 0, from the
     * PackageStats that packageSizeMethod delivers; those that have not come within
     * STATS_TIMEOUT_MS are left out.
     */
    private List<JunkInfo> scanOtherAppCaches() {
        final List<JunkInfo> found = Collections.synchronizedList(new ArrayList<JunkInfo>());
        if (packageSizeMethod == null) {
            return found;
        }
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        final CountDownLatch pending = new CountDownLatch(apps.size());
        for (final ApplicationInfo app : apps) {
            if (app.packageName.equals(context.getPackageName())) {
                pending.countDown();
                continue;
            }
            final String label = app.loadLabel(pm).toString();
            try {
                packageSizeMethod.invoke(pm, app.packageName, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                        long size = succeeded ? stats.cacheSize + stats.externalCacheSize : 0;
                        if (size > 0) {
                            found.add(new JunkInfo(JunkGroup.CATEGORY_CACHE, label, app.packageName, size));
                        }
                        pending.countDown();
                    }
                });
            } catch (Exception e) {
                pending.countDown();
            }
        }
        try {
            pending.await(STATS_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (found) {
            return new ArrayList<>(found);
        }
    }

    /**
     * Bytes of the files under file (or of file itself).
     */
    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
