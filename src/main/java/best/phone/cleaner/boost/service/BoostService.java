package best.phone.cleaner.boost.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import best.phone.cleaner.boost.utils.PreferenceUtils;
import best.phone.cleaner.boost.utils.memory.AppProcessInfo;
import best.phone.cleaner.boost.utils.memory.ProcessKiller;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound service that scans the running processes for a boost. The scan runs on a background
 * thread and reports to the one ScanCallback on the main thread; this app and the apps of the
 * ignore list are left out. cleanAll ends the checked processes of the last scan.
 */
public class BoostService extends Service {

    /**
     * Scan results, delivered on the main thread: each process as it is found, then the count and
     * the whole list.
     */
    public interface ScanCallback {
        void onScanNum(int num);

        void onScanEnd(List<AppProcessInfo> list);

        void onProcessScanned(AppProcessInfo info);
    }

    public class LocalBinder extends Binder {
        public BoostService getService() {
            return BoostService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScanCallback scanCallback;
    /**
     * True from startScan until onScanEnd has been delivered on the main thread.
     */
    private volatile boolean scanning = false;
    /**
     * The list of the last finished scan; its checked entries are what cleanAll ends.
     */
    private ArrayList<AppProcessInfo> scanResult = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setScanCallback(ScanCallback callback) {
        scanCallback = callback;
    }

    /**
     * Drops callback unless another one has been set since.
     */
    public void removeScanCallback(ScanCallback callback) {
        if (scanCallback == callback) {
            scanCallback = null;
        }
    }

    /**
     * True while no scan is running: before the first one and once onScanEnd has been delivered.
     */
    public boolean isScanFinished() {
        return !scanning;
    }

    /**
     * Starts a scan unless one is running already; the running one then reports to the callback.
     */
    public void startScan() {
        if (scanning) {
            return;
        }
        scanning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AppProcessInfo> result = scanProcesses();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scanResult = result;
                        scanning = false;
                        Log.d("BoostService", "scan end: " + result.size());
                        if (scanCallback != null) {
                            scanCallback.onScanNum(result.size());
                            scanCallback.onScanEnd(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The running processes but this app's and the ignore list's, each checked; each one is then
     * reported to onProcessScanned.
     */
    private ArrayList<AppProcessInfo> scanProcesses() {
        Context context = getApplicationContext();
        ArrayList<AppProcessInfo> result = new ArrayList<>(
                ProcessKiller.getRunningProcesses(context, PreferenceUtils.getIgnoreList(context)));
        for (final AppProcessInfo info : result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (scanCallback != null) {
                        scanCallback.onProcessScanned(info);
                    }
                }
            });
        }
        return result;
    }

    /**
     * Ends the checked processes of the last scan.
     */
    public void cleanAll() {
        for (AppProcessInfo info : scanResult) {
            if (info.checked) {
                ProcessKiller.killProcess(info.packageName, getApplicationContext());
            }
        }
    }

    @Override
    public void onDestroy() {
        scanCallback = null;
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
