/*
 * Two switches, each backed by a pair of boolean preferences. A switch shows checked only when
 * both keys of its pair are true. Any toggle writes the same value to both keys, so a pair left
 * half on shows off and becomes consistent at the next toggle. Every toggle also logs an open or
 * close event.
 */
package best.phone.cleaner.boost.ui.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.analytics.Analytics;
import best.phone.cleaner.boost.ui.activity.BaseActivity;
import best.phone.cleaner.boost.utils.PreferenceUtils;
import best.phone.cleaner.boost.widget.Preference;

/**
 * Smart locker settings: the screen lock (screen off on battery) and the charging lock (screen
 * off while charging). ControlService shows each only when both of its preferences are on, so
 * each switch shows that pair and writes both.
 */
public class SmartLockerSettingsActivity extends BaseActivity {

    private Preference screenLockPref;
    private Preference chargingLockPref;

    public static void start(Context context) {
        Intent starter = new Intent(context, SmartLockerSettingsActivity.class);
        // NEW_TASK is added only for non-activity callers.
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_smart_locker_settings;
    }

    @Override
    public void initView() {
        findViewById(R.id.tool_bar_main_ll).setBackgroundColor(themeColor);
        ((TextView) findViewById(R.id.enter_title_tv)).setText(R.string.smart_locker_title);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Preference is the app's own widget; it provides setChecked and an
        // OnCheckedChangeListener.
        screenLockPref = findViewById(R.id.pref_screen_lock);
        chargingLockPref = findViewById(R.id.pref_charging_lock);

        // State first, listeners after, so setting the state writes nothing.
        Context context = getApplicationContext();
        // For example, screen lock true and simple lock false show unchecked; switching it on then
        // writes true to both keys.
        screenLockPref.setChecked(PreferenceUtils.isScreenLockEnabled(context)
                && PreferenceUtils.isSimpleLockEnabled(context));
        chargingLockPref.setChecked(PreferenceUtils.isBatteryLockEnabled(context)
                && PreferenceUtils.isChargingLockEnabled(context));

        // Both keys get the same value, so the AND read above always matches the switch after a
        // toggle.
        screenLockPref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                PreferenceUtils.putValue(getApplicationContext(), PreferenceUtils.KEY_SCREEN_LOCK, checked);
                PreferenceUtils.putValue(getApplicationContext(), PreferenceUtils.KEY_SIMPLE_LOCK, checked);
                Analytics.logEvent("setting_category", checked ? "open_screen_lock" : "close_screen_lock");
            }
        });
        chargingLockPref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Same pairing for the charging lock: battery lock and charging lock are written
                // together.
                PreferenceUtils.putValue(getApplicationContext(), PreferenceUtils.KEY_BATTERY_LOCK, checked);
                PreferenceUtils.putValue(getApplicationContext(), PreferenceUtils.KEY_CHARGING_LOCK, checked);
                Analytics.logEvent("setting_category", checked ? "open_charging_lock" : "close_charging_lock");
            }
        });
    }
}
