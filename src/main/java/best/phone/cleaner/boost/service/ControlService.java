/*
 * Long-running service that keeps itself alive, watches screen-off and battery broadcasts, and
 * starts the app-lock timer. onCreate stores the instance in a static field, starts DaemonService,
 * and then schedules either JobService or a ServiceAlarm depending on the API level. It also
 * registers BatteryReceiver and starts the lock timer; onDestroy unregisters the receiver and
 * releases the lock controller. The receiver keeps the charging state from battery broadcasts and
 * uses it on screen off to choose which lock screen to launch. Every broadcast it handles also
 * checks whether to show the cooling screen.
 */
package best.phone.cleaner.boost.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import best.phone.cleaner.boost.analytics.Analytics;
import best.phone.cleaner.boost.applock.manager.AppLockController;
import best.phone.cleaner.boost.cool.CoolResultActivity;
import best.phone.cleaner.boost.cool.manager.CoolManager;
import best.phone.cleaner.boost.flow.AppFlowHelper;
import best.phone.cleaner.boost.service.daemon.DaemonService;
import best.phone.cleaner.boost.service.daemon.JobService;
import best.phone.cleaner.boost.ui.activity.NewSimpleLockActivity;
import best.phone.cleaner.boost.ui.lock.WmSimpleLockActivity;
import best.phone.cleaner.boost.utils.PreferenceUtils;
import best.phone.cleaner.boost.utils.config.AdConfigManager;
import best.phone.cleaner.boost.utils.memory.AppProcessInfo;
import best.phone.cleaner.boost.utils.memory.ProcessKiller;

import com.keepalive.alarm.ServiceAlarm;

import java.util.ArrayList;
import java.util.List;

public class ControlService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy; startIfNeeded reads it to decide whether to send a
     * start intent.
     */
    private static ControlService instance = null;
    private AppLockController appLocker;
    private BatteryReceiver batteryReceiver;
    private Context appContext;

    public static ControlService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Log.d("ControlService", "onCreate: ");
        DaemonService.start(this);

        // JobService is used from Lollipop on; older releases fall back to a ServiceAlarm
        // scheduled with 120.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobService.start(this);
        } else {
            ServiceAlarm.schedule(this, ControlService.class, 120);
        }

        //监听黑屏广播
        appContext = getApplicationContext();
        registerBatteryReceiver();

        //APP加锁相关
        new Thread(new Runnable() {
            @Override
            public void run() {
                appLocker = AppLockController.getInstance(ControlService.this);
            }
        }).start();
        // initialize AppLock
        if (appLocker != null) {
            appLocker.startAppLockTimer();
        } else {
            AppLockController.getInstance(this).startAppLockTimer();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d("ControlService", "onDestroy: ");
        // Clearing the static lets a later startIfNeeded start the service again.
        instance = null;
        unregisterBatteryReceiver();

        if (appLocker != null) {
            appLocker.stopAppLockTimer();
            appLocker.release();
        }
        super.onDestroy();
    }


    public void registerBatteryReceiver() {
        try {
            // Registering for ACTION_BATTERY_CHANGED delivers the current sticky battery intent at
            // once, so charging is set soon after registration. A failure is only logged, which
            // leaves the service without screen or battery handling.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            batteryReceiver = new BatteryReceiver();
            registerReceiver(batteryReceiver, filter);
        } catch (Exception e) {
            Log.d("ControlService", "initReceiver: " + e.getMessage());
        }
    }

    public void unregisterBatteryReceiver() {
        try {
            // Guards against the case where registration failed before the receiver was created;
            // other unregister errors are caught and logged.
            if (batteryReceiver != null) {
                unregisterReceiver(batteryReceiver);
            }
        } catch (Exception e) {
            Log.d("ControlService", "initReceiver: " + e.getMessage());
        }
    }

    public class BatteryReceiver extends BroadcastReceiver {
        /**
         * Both fields persist across broadcasts because the service keeps one receiver instance;
         * charging stays false until the first battery broadcast.
         */
        private boolean charging;
        private boolean autoLaunchEnabled;

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("BatteryReceiver", "onReceive: -->");
            String action = intent.getAction();
            final Context appContext = context.getApplicationContext();

            // Runs for every handled action, including each battery update, before the action is
            // examined.
            showCoolNotification(context);

            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    AdConfigManager.getInstance(context).onScreenOff();
                    Log.d("BatteryReceiver", "onReceive: ACTION_SCREEN_OFF-->");
                    // While not charging, the plain lock needs both screen-lock prefs; while
                    // charging, the battery lock needs both battery-lock prefs.
                    if (!charging) {
                        //非充电屏幕锁
                        if (PreferenceUtils.isScreenLockEnabled(context) && PreferenceUtils.isSimpleLockEnabled(context)) {
                            launchLockScreen(appContext, "sl");
                        }
                    } else {
                        if (PreferenceUtils.isBatteryLockEnabled(context) && PreferenceUtils.isChargingLockEnabled(context)) {
                            launchLockScreen(appContext, "bl");
                        }

                    }
                    break;
                case Intent.ACTION_SCREEN_ON:
                    Log.d("BatteryReceiver", "onReceive: --screen on");
                    break;
                case Intent.ACTION_BATTERY_CHANGED:
                    Log.d("BatteryReceiver", "onReceive: ACTION_BATTERY_CHANGED");
                    // A missing status defaults to 0, which matches neither charging nor full, so
                    // charging becomes false.
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    charging = (status == BatteryManager.BATTERY_STATUS_CHARGING)
                            || (status == BatteryManager.BATTERY_STATUS_FULL);

                    // EXTRA_TEMPERATURE is in tenths of a degree Celsius; integer division
                    // truncates, so 365 becomes 36.
                    int temperature = (int) intent.getExtras().get(BatteryManager.EXTRA_TEMPERATURE) / 10;
                    CoolManager.getInstance(context).updateTemperature(temperature);

                    // AUTO_LAUNCH_KEY allows one launch per plug-in. It defaults to true; a
                    // qualifying charging broadcast sets it false, so later updates while still
                    // plugged in launch nothing. The next non-charging broadcast sets it back to
                    // true.
                    autoLaunchEnabled = PreferenceUtils.getBoolean(appContext, "AUTO_LAUNCH_KEY", true);

                    if (autoLaunchEnabled && charging) {
                        if (PreferenceUtils.isBatteryLockEnabled(appContext) && PreferenceUtils.isChargingLockEnabled(context)) {
                            final boolean firstTime = PreferenceUtils.getBoolean(appContext, "FIRST_LAUNCHER_KEY", true);
                            // On the very first qualifying charge only this flag is flipped and no
                            // lock screen opens; each later plug-in launches one.
                            if (firstTime) {
                                PreferenceUtils.putValue(appContext, "FIRST_LAUNCHER_KEY", false);
                            } else {
                                launchLockScreen(appContext, "bl");
                            }
                            PreferenceUtils.putValue(appContext, "AUTO_LAUNCH_KEY", false);
                        }
                    }

                    if (!charging) {
                        PreferenceUtils.putValue(appContext, "AUTO_LAUNCH_KEY", true);
                    }
                    break;
            }
        }

        private void launchLockScreen(Context appContext, String channel) {
            // Only lock types "w" and "a" launch anything; any other value does nothing. The
            // channel ("sl" or "bl") is passed through unchanged.
            switch (AdConfigManager.getInstance(appContext).getLockType()) {
                case "w":
                    WmSimpleLockActivity.launch(appContext, channel);
                    break;
                case "a":
                    NewSimpleLockActivity.launch(appContext, channel);
                    break;
            }
        }
    }

    /**
     * kill running apps
     * @param context
     */
    public void killRunningProcesses(final Context context) {
        // Runs on a new thread, and each process returned by getRunningProcesses is killed by its
        // package name.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AppProcessInfo> backList = new ArrayList<>();

                List<AppProcessInfo> ps = ProcessKiller.getRunningProcesses(context, null);
                backList.addAll(ps);
                for (AppProcessInfo process : backList) {
                    ProcessKiller.killProcess(process.packageName, context);
                }
            }
        }).start();
    }

    public static void startIfNeeded(Context context) {
        // Only the static instance is checked, so a start request sent before onCreate has run is
        // not detected.
        if (instance == null) {
            context.startService(new Intent(context, ControlService.class));
        }
    }

    private void showCoolNotification(Context context) {
        // All four conditions must hold: notifications on, cooling on, AppFlowHelper enabled, and
        // CoolManager reporting that cooling is needed. Only then is the event logged,
        // CoolResultActivity launched and the notify time stored.
        if (!PreferenceUtils.isNotificationEnabled(context)) {
            return;
        }
        if (PreferenceUtils.isCoolEnabled(context)) {
            if (AppFlowHelper.isEnabled()) {
                if (CoolManager.getInstance(context).isCoolNeeded(context)) {
                    Analytics.logEvent("setting_category", "message_push", "cool");
                    AppFlowHelper.launchActivity(context, CoolResultActivity.class);
                    PreferenceUtils.setCoolNotifyTime(context, System.currentTimeMillis());
                }
            }
        }
    }

}
