/*
 * Runs the app-lock check: a screen on/off receiver starts and stops a timer that, once per
 * second, shows the password window through AppLockService when the foreground app is in the
 * locked set. The locked packages are read from preferences under "app_lock_key", and packages
 * unlocked since the last screen-off are read under "temp_unlocked_pgk_set". The static
 * passwordWindowShowing flag blocks further windows until screen-off or setShowPasswordWindow
 * clears it. EventBus events turn the lock switch on and restart the timer after a password is
 * set, and record a package as unlocked after its password is entered. Screen-off stops the timer,
 * hides the window and forgets every temporary unlock.
 */
package best.phone.cleaner.boost.applock.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import best.phone.cleaner.boost.CustomApplication;
import best.phone.cleaner.boost.analytics.Analytics;
import best.phone.cleaner.boost.applock.service.AppLockService;
import best.phone.cleaner.boost.applock.utils.AppLockUtils;
import best.phone.cleaner.boost.event.EnterPasswordSuccessfulEvent;
import best.phone.cleaner.boost.event.SetPasswordSuccessfulEvent;
import best.phone.cleaner.boost.service.ControlService;
import best.phone.cleaner.boost.utils.PreferenceUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description 加锁控制器
 */
public class AppLockController {
    /**
     * Used for the receiver, EventBus and preference calls; the retry path in startAppLockTimer
     * runs only when this is a ControlService.
     */
    private Context context;
    /**
     * Gates startAppLockTimer: while false, a call cancels the timer instead of starting one.
     */
    private boolean screenOn = true;
    /**
     * In-memory record of packages unlocked since the last screen-off; each add is written to
     * preferences, because the per-tick check reads preferences, not this field.
     */
    private Set<String> tempUnlockedPkgs = new HashSet<>();
    /**
     * While true, every tick of the timer does nothing, so one window is shown at a time.
     */
    private static boolean passwordWindowShowing;
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Set<String> pkgSet = getLockedPackages(context);
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    screenOn = true;
                    // A null or empty locked set leaves the timer stopped when the screen turns
                    // on.
                    if (pkgSet != null && pkgSet.size() > 0) {
                        Log.d("AppLockController", "screen on");
                        for (String pkg : pkgSet) {
                            Log.d("AppLockController", "locked pkg-->" + pkg);
                        }
                        startAppLockTimer();
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    screenOn = false;
                    stopAppLockTimer();
                    // Uses the controller's stored context rather than the receiver's context
                    // argument.
                    AppLockService.hidePasswordWindow(AppLockController.this.context);
                    passwordWindowShowing = false;
                    tempUnlockedPkgs.clear();
                    // Overwrites the saved unlock set as well, so each locked app asks for the
                    // password again after the next screen-on.
                    PreferenceUtils.putStringSet(context, "temp_unlocked_pgk_set", null);
                }
            } catch (Exception e) {

            }
        }
    };
    /**
     * Static, so all instances share one timer; each start replaces it.
     */
    private static Timer timer;
    private static AppLockController instance;

    /**
     * The context from the first call is kept; later arguments are ignored until release clears
     * instance.
     */
    public static AppLockController getInstance(Context context) {
        if (null != instance) {
            return instance;
        } else {
            instance = new AppLockController(context);
        }
        return instance;
    }

    public AppLockController(Context context) {
        this.context = context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Registration here is undone in release.
        this.context.registerReceiver(screenReceiver, intentFilter);
        // 注册EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Cancels any existing timer before scheduling a new one, so repeated calls leave one polling
     * task; it runs at once and then every 1000 ms.
     */
    public synchronized void startAppLockTimer() {
        Log.d("AppLockController", "startAppLockTimer -->" + screenOn);

        if (screenOn) {
            if (timer == null) {
                timer = new Timer();
            } else {
                timer.cancel();
                timer = null;
                timer = new Timer();
            }
            try {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            Log.d("AppLockController", "time run");
                            // Turning the switch off or removing the password stops polling at the
                            // next tick.
                            if (isAppLockEnabled()) {
                                checkAndShowPasswordWindow();
                            } else {
                                stopAppLockTimer();
                            }
                        } catch (Exception e) {

                        }
                    }
                }, 0, 1000);
            } catch (Exception e) {
                // 定时器调度失败时，每秒重试一次，最多重试10次
                if (context != null && context instanceof ControlService) {
                    // The runnable runs on the main looper; when retryCount reaches 11 it is reset
                    // to 0 and no further retry is posted.
                    new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryCount++;
                            if (retryCount <= 10) {
                                startAppLockTimer();
                            } else {
                                retryCount = 0;
                            }
                        }
                    }, 1000);
                }
            }
        } else {
            // Called while the screen is off: only cancels.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Counts consecutive retries after a scheduling failure.
     */
    private int retryCount = 0;

    /**
     * Called on the timer thread each tick.
     */
    private void checkAndShowPasswordWindow() {
        Log.d("AppLockController", "isShowPasswordWindow" + passwordWindowShowing);

        if (!passwordWindowShowing) {
            Set<String> pkgSet = getLockedPackages(context);
            String topPackage = AppLockUtils.getTopLockedPackage(context);
            if (pkgSet == null || pkgSet.size() == 0) {
                return;
            }
            // Reads the saved unlock set with the application context, not tempUnlockedPkgs.
            Set<String> unlockedPkgSet = PreferenceUtils.getStringSet(
                    CustomApplication.getInstance().getApplicationContext(),
                    "temp_unlocked_pgk_set", null);
            if(unlockedPkgSet == null){
                Log.d("AppLockController", "unlockedPkgSet --> null");
            }else{
                for (String unlockedPkg : unlockedPkgSet) {
                    Log.d("AppLockController", "unlockedPkgSet -->" + unlockedPkg);
                }
            }
            // Example: locked {a, b}, top a, unlocked {b} shows the window; unlocked {a} skips it.
            // The flag is set before showing so later ticks skip.
            if (pkgSet.contains(topPackage) && !passwordWindowShowing && (unlockedPkgSet == null || !unlockedPkgSet.contains(topPackage))) {
                passwordWindowShowing = true;
                Log.d("AppLockController", "show password window isShowPasswordWindow-->" + passwordWindowShowing);
                Analytics.logEvent("app_locker_page");
                showLockScreen(topPackage);
            }
        }
    }

    private void showLockScreen(String lockedPkg) {
        AppLockService.showPasswordWindow(context.getApplicationContext(), lockedPkg);
    }

    /**
     * Lets other code clear the flag so a later tick can show the window again; the field is
     * static, so this affects every instance.
     */
    public void setShowPasswordWindow(boolean showPasswordWindow) {
        Log.d("AppLockController", "setShowPasswordWindow -->" + passwordWindowShowing);
        this.passwordWindowShowing = showPasswordWindow;
    }

    /**
     * 检查锁开关是开着
     */
    private boolean isAppLockEnabled() {
        // Both the switch, default false, and a set password are required.
        return PreferenceUtils.getBoolean(CustomApplication.getInstance().getApplicationContext(),
                "app_lock_open_switch", false) &&
                AppLockUtils.isPasswordSet(CustomApplication.getInstance().getApplicationContext());
    }

    /**
     * 设置密码成功，打开锁的开关
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSetPasswordSuccessfulEvent(SetPasswordSuccessfulEvent event) {
        // Runs on an EventBus background thread; the switch is written first so the first tick's
        // isAppLockEnabled check sees it on.
        PreferenceUtils.putValue(CustomApplication.getInstance().getApplicationContext(), "app_lock_open_switch", true);
        startAppLockTimer();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnterPasswordSuccessfulEvent(EnterPasswordSuccessfulEvent event) {
        Log.d("AppLockController", "EnterPasswordSuccesfulEvent");
        // The set only grows until screen-off clears it; the whole set is saved each time.
        tempUnlockedPkgs.add(event.getPackageName());
        PreferenceUtils.putStringSet(
                CustomApplication.getInstance().getApplicationContext(),
                "temp_unlocked_pgk_set", tempUnlockedPkgs);
    }

    private Set<String> getLockedPackages(Context context) {
        // Returns null when nothing is saved; callers check for null or empty.
        return PreferenceUtils.getStringSet(context, "app_lock_key", null);
    }

    public synchronized void stopAppLockTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void release() {
        // Clears the singleton first so the next getInstance builds a fresh controller; unregister
        // exceptions are swallowed.
        instance = null;
        try {
            this.context.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
