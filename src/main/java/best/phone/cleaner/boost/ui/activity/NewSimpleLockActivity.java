/*
 * Shows a full-screen page over the keyguard with the current time, the battery percentage and the
 * charging state, and closes on a tap anywhere on its root view. initView sets the window flags,
 * finds the three texts and logs the channel. onResume draws the time and registers one receiver
 * for time ticks, time changes and battery changes. onPause unregisters it, so the texts update
 * only while the page is in the foreground. Subclasses start themselves through startLock with
 * their own class.
 */
package best.phone.cleaner.boost.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Date;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.analytics.Analytics;

/**
 * Lock screen that ControlService opens on screen off, shown over the keyguard: the time, the
 * battery level and the charging state, kept current while it is shown. A tap dismisses it.
 * The channel is "bl" (charging lock) or "sl" (screen lock).
 */
public class NewSimpleLockActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the channel; the code reads it only for the analytics event in
     * initView.
     */
    public static final String EXTRA_CHANNEL = "channel";

    private TextView timeText;
    private TextView batteryText;
    private TextView chargingText;

    /**
     * Time ticks and battery changes; registering it also brings the sticky battery state.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Battery intents carry the level, scale and status, so they go to showBattery; the
            // two time actions in the filter carry nothing used and just redraw the time from the
            // clock.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                showBattery(intent);
            } else {
                showTime();
            }
        }
    };

    /**
     * Starts this exact class; subclasses call startLock with their own class instead.
     */
    public static void launch(Context context, String channel) {
        startLock(context, channel, NewSimpleLockActivity.class);
    }

    /**
     * Starts a lock screen class; the context may be the application context.
     */
    protected static void startLock(Context context, String channel,
                                    Class<? extends NewSimpleLockActivity> lockClass) {
        Intent intent = new Intent(context, lockClass);
        intent.putExtra(EXTRA_CHANNEL, channel);
        // Added in every case, because the context may not be an activity, and starting an
        // activity from a non-activity context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_simple_lock;
    }

    @Override
    public void initView() {
        // The window is placed above the lock screen, the keyguard is asked to go away, and the
        // status bar is hidden.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        timeText = findViewById(R.id.lock_time_tv);
        batteryText = findViewById(R.id.lock_battery_tv);
        chargingText = findViewById(R.id.lock_charging_tv);
        findViewById(R.id.lock_root).setOnClickListener(this);
        // If the starter set no channel this logs null as the label.
        Analytics.logEvent("lock_category", "lock_show", getIntent().getStringExtra(EXTRA_CHANNEL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drawn at once because ACTION_TIME_TICK only arrives at the next minute boundary.
        showTime();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // The returned intent is drawn right away, so the battery line is filled before any new
        // broadcast; it is null when no battery broadcast is held.
        Intent battery = registerReceiver(statusReceiver, filter);
        if (battery != null) {
            showBattery(battery);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; every resume registers again, so each pause
        // must unregister.
        unregisterReceiver(statusReceiver);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private void showTime() {
        timeText.setText(DateFormat.getTimeFormat(this).format(new Date()));
    }

    private void showBattery(Intent battery) {
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percentage: level 37 with scale 50 gives 3700 / 50 = 74. A missing scale counts
        // as 100, so the level is shown as is; a missing level shows 0.
        batteryText.setText(getString(R.string.lock_battery_level, level * 100 / scale));
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // Every other status, including discharging, unknown or a missing extra (0), shows the
        // not-charging text.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            chargingText.setText(R.string.lock_charging);
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            chargingText.setText(R.string.lock_full);
        } else {
            chargingText.setText(R.string.lock_not_charging);
        }
    }
}
