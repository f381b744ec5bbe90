/*
 * Bound service that scans app caches and cleans junk on background threads, reporting to a single
 * ScanListener. onCreate looks up two PackageManager methods by reflection: the size method goes
 * to CacheScanTask, and the free-storage method goes to JunkCleanTask and CleanUtils.clearCache. A
 * start command triggers a cache scan, and bound clients reach scanAndClean, cleanJunk or
 * cleanCategories through LocalBinder.getService. Scan results live in the JunkScanner instance,
 * which CleanThread reads and then clears.
 */
package best.phone.cleaner.boost.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import best.phone.cleaner.boost.callback.JunkCallback;
import best.phone.cleaner.boost.junk.JunkEvent;
import best.phone.cleaner.boost.model.JunkGroup;
import best.phone.cleaner.boost.model.JunkInfo;
import best.phone.cleaner.boost.task.CacheScanTask;
import best.phone.cleaner.boost.task.JunkCleanTask;
import best.phone.cleaner.boost.utils.CleanUtils;
import best.phone.cleaner.boost.utils.JunkScanner;
import best.phone.cleaner.boost.utils.PreferenceUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

public class CleanerService extends Service {
    private boolean scanning = false;
    private ScanListener listener;
    /**
     * Set true by cleanJunk and reset at the end of CleanThread.run; cleanCategories called
     * directly does not set it.
     */
    private boolean cleaning = false;
    private long lastScanTime = 0L;
    /**
     * Guards startCacheScan against overlapping scans; it is true from the scan task's start until
     * its callback's onFinish.
     */
    private boolean scanningCache = false;
    private boolean paused = false;
    
    /**
     * Both are resolved in onCreate and stay null if the lookup threw; they are handed on to the
     * tasks and CleanUtils unchanged.
     */
    private Method packageSizeMethod;
    private Method freeStorageMethod;


    class CleanThread extends Thread {
        private JunkScanner provider;
        /**
         * Raw set of Integer category codes, matched against JunkGroup.category in run.
         */
        private Set categories = new HashSet();

        public CleanThread(JunkScanner provider, ArrayList<Integer> categories) {
            this.provider = provider;

            if (categories != null && categories.size() > 0) {
                this.categories.addAll(categories);
            } else {
                // default categories when none are given
                this.categories.add(0);
                this.categories.add(1);
                // Category 5 is handled in run but is not in this default set, so it is cleaned
                // only when a caller passes it explicitly.
                this.categories.add(3);
                this.categories.add(2);
            }
        }

        @Override
        public void run() {
            // A null provider returns before the final line, so cleaning stays as it was.
            if (provider == null) {
                return;
            }
            ArrayList<JunkGroup> junkGroups = provider.getJunkGroups();
            ArrayList<JunkInfo> junks = new ArrayList<>();
            ArrayList<JunkInfo> junksCache = new ArrayList<>();

            if (junkGroups != null && junkGroups.size() > 0) {
                for (JunkGroup group : junkGroups) {
                    // Category 0 sends every entry, selected or not, to the cache list. Categories
                    // 1, 2, 3 and 5 send only entries whose selected flag is set, and any other
                    // category is skipped. For example, a group of category 2 with three entries,
                    // one of them selected, adds one entry to junks.
                    if (categories.contains(group.category)) {
                        switch (group.category) {
                            case 0:
                                if (group.junkInfos != null && group.junkInfos.size() > 0) {
                                    junksCache.addAll(group.junkInfos);
                                }
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 5:
                                if (group.junkInfos != null && group.junkInfos.size() > 0) {
                                    for (JunkInfo info : group.junkInfos) {
                                        if (info.selected) {
                                            junks.add(info);
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Results are cleared once the entries are copied into the local lists, before
                // either clean step runs.
                provider.clearResults();
                if (junks.size() > 0) {
                    cleanJunkInfos(junks);
                }

                if (junksCache.size() > 0) {
                    clearCache(junksCache);
                }
            }

            // Reached on every path but a null provider, including when there were no groups at
            // all.
            cleaning = false;
        }

        private void clearCache(ArrayList<JunkInfo> junksCache) {
            // The call is made only when the list is non-empty; CleanUtils receives the reflected
            // method, not the entries.
            CleanUtils.clearCache(freeStorageMethod, null);
        }

        private void cleanJunkInfos(ArrayList<JunkInfo> junks) {
            CleanUtils.cleanJunk(junks, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("CleanerService", "onDestroy: ");
    }

    private LocalBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        try {
            Log.d("CleanerService", "onCreate: ");
            // getClass() yields the runtime PackageManager implementation, whose methods are found
            // by name and parameter types. If the first lookup throws, the second is skipped and
            // both fields stay null.
            packageSizeMethod = getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            freeStorageMethod = getPackageManager().getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("CleanerService", "onStartCommand: CleanerService");
        startCacheScan();
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    public void scanAndClean() {
        // The scan and the clean are started back to back without waiting. Each task runs on its
        // own new cached pool, so the clean can run while the scan is still running.
        startCacheScan();
        startJunkClean(null);
    }

    public void cleanJunk() {
        // The flag is set before the thread starts and cleared by the thread when it finishes;
        // null categories select the default set 0, 1, 2, 3.
        cleaning = true;
        cleanCategories(null);
    }

    public void cleanCategories(ArrayList<Integer> categories) {
        new CleanThread(JunkScanner.getInstance(this), categories).start();
    }

    public void startCacheScan() {
        Log.d("CleanerService", "startCacheJunkScan: " + scanningCache);
        // A running scan reports to the listener when it ends, so no second one starts. If the
        // last scan ended within the interval (isCacheScanValid) and JunkScanner still holds its
        // groups, completion is posted at once as a JunkEvent and no new scan starts. Otherwise a
        // new scan starts.
        if (scanningCache) {
            return;
        }
        if (PreferenceUtils.isCacheScanValid(this) && JunkScanner.getInstance(this).holdsResults()) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new JunkEvent(null, 100, 2));
        } else {
            scanningCache = true;
            // Progress and finish are forwarded only when a listener is set; events arriving while
            // it is null are dropped.
            new CacheScanTask(getApplicationContext(), packageSizeMethod, new JunkCallback() {
                @Override
                public void onProgress(JunkInfo junk, int status) {
                    Log.d("CleanerService", "onProgress: ");
                    if (listener != null) {
                        listener.onScanProgress(junk, status);
                    }
                }

                @Override
                public void onFinish(ArrayList<JunkInfo> result) {
                    Log.d("CleanerService", "onFinish: ");
                    scanningCache = false;
                    // The scan time is recorded when the scan finishes and its groups are held.
                    PreferenceUtils.setLastScanTime(CleanerService.this, System.currentTimeMillis());
                    if (listener != null) {
                        listener.onScanFinish();
                    }
                }
            }).executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{});
        }
    }

    public void startJunkClean(JunkCallback callback) {
        // Progress and finish go only to the listener; this path never touches the cleaning flag.
        JunkCleanTask junkCleanTask = new JunkCleanTask(getApplicationContext(), freeStorageMethod, new JunkCallback() {
            @Override
            public void onProgress(JunkInfo junk, int status) {
                if (listener != null) {
                    listener.onCleanProgress(junk, status);
                }
            }

            @Override
            public void onFinish(ArrayList<JunkInfo> result) {
                if (listener != null) {
                    listener.onCleanFinish();
                }
            }
        });
        junkCleanTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{});
    }

    /**
     * One listener at a time: a new call replaces the old one, and null stops forwarding.
     */
    public void setListener(ScanListener listener) {
        this.listener = listener;
    }


    public interface ScanListener {
        void onScanProgress(JunkInfo junk, int status);

        void onCleanFinish();

        void onCleanProgress(JunkInfo junk, int status);

        void onScanFinish();
    }

    /**
     * Lets a client bound in the same process get the service object itself and call its public
     * methods.
     */
    public class LocalBinder extends Binder {
        public CleanerService getService() {
            return CleanerService.this;
        }
    }
}
