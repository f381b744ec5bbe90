/*
 * Shows the app-lock settings screen. A switch row mirrors the boolean preference
 * "app_lock_open_switch", which defaults to true, and two further rows open the change-password
 * and security-settings screens. initView binds the views, tints the toolbar with themeColor and
 * syncs the switch and status text with the stored preference. Turning the lock on takes effect at
 * once and starts the controller's timer. Turning it off goes through a confirmation dialog, kept
 * in a field so onDestroy can dismiss it. Each user action is logged to Analytics.
 */
package best.phone.cleaner.boost.applock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.analytics.Analytics;
import best.phone.cleaner.boost.applock.manager.AppLockController;
import best.phone.cleaner.boost.ui.activity.BaseActivity;
import best.phone.cleaner.boost.utils.PreferenceUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class AppLockSettingsActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.applock_switch_button)
    SwitchCompat mAppLockSwitch;
    @BindView(R.id.app_lock_status)
    TextView mAppLockStatus;

    /**
     * The whole applock_switch row is the click target, not the SwitchCompat, so the new state is
     * decided from the stored preference rather than from the switch's own checked state.
     */
    @OnClick(R.id.applock_switch)
    void onAppLockSwitchClicked() {
        // The default true matches initView, so before the preference is ever written the lock
        // counts as on and the first click asks to disable it.
        if (PreferenceUtils.getBoolean(this, "app_lock_open_switch", true)) {
            Analytics.logEvent("app_locker_category", "app_locker_switch_close_dialog");
            showCloseDialog();
        } else {
            Analytics.logEvent("app_locker_category", "app_locker_switch_open");
            mAppLockSwitch.setChecked(true);
            mAppLockStatus.setText(R.string.applock_on);
            PreferenceUtils.putValue(this, "app_lock_open_switch", true);
            // The enabling path restarts the controller's timer; the disabling path in
            // showCloseDialog only writes the preference.
            AppLockController.getInstance(getApplicationContext()).startAppLockTimer();
        }
    }

    private void showCloseDialog() {
        // The negative "disable" button switches the lock off, while the positive button only
        // dismisses, so the preference changes only when the user confirms disabling.
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_lock_settings_dialog_title)
                .setMessage(R.string.app_lock_settings_dialog_msg)
                .setNegativeButton(R.string.disable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.logEvent("app_locker_category", "app_locker_switch_close");
                        mAppLockSwitch.setChecked(false);
                        mAppLockStatus.setText(R.string.applock_off);
                        // Inside the anonymous listener `this` is the listener, so the application
                        // context is passed to the preference store.
                        PreferenceUtils.putValue(getApplicationContext(), "app_lock_open_switch", false);
                    }
                }).setPositiveButton(R.string.continue_to_use, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @OnClick(R.id.change_password)
    void onClickedChangePassword() {
        Analytics.logEvent("app_locker_category", "change_password_item_click");
        ChangePasswordActivity.start(this);
    }

    @OnClick(R.id.security_settings)
    void onClickedSecuritySettings() {
        Analytics.logEvent("app_locker_category", "security_setting_item_click");
        SecuritySettingsActivity.launch(this);
    }

    private LinearLayout toolBarLayout;
    private FrameLayout backButton;
    private TextView titleTv;
    private AlertDialog dialog;
    private String titleText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_applock_settings;
    }

    @Override
    public void initView() {
        // Must run before any @BindView field is read; mAppLockSwitch and mAppLockStatus below are
        // filled by it.
        ButterKnife.bind(this);
        toolBarLayout = findViewById(R.id.tool_bar_main_ll);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        titleTv = findViewById(R.id.enter_title_tv);
        titleText = getResources().getString(R.string.settings_text);
        // themeColor is inherited from BaseActivity.
        toolBarLayout.setBackgroundColor(themeColor);
        titleTv.setText(titleText);

        // Uses the same key and default as onAppLockSwitchClicked so the screen and the click
        // logic agree on the initial state.
        boolean isOpen = PreferenceUtils.getBoolean(this, "app_lock_open_switch", true);
        mAppLockSwitch.setChecked(isOpen);
        mAppLockStatus.setText(isOpen ? R.string.applock_on : R.string.applock_off);
    }

    @Override
    public void onClick(View v) {

        // In the shown code only backButton is given this listener, so back_btn is the only id
        // expected here.
        switch (v.getId()) {

            case R.id.back_btn:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows launching from a non-activity context; any exception from
     * startActivity is swallowed, so a failed launch has no visible effect.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, AppLockSettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a still-showing dialog keeps its window from outliving the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the screen view every time the page returns to the foreground, not only on
        // creation.
        Analytics.logScreen("app_locker_setting_page");
    }
}
