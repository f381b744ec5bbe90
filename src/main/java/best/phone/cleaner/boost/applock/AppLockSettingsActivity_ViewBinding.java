/*
 * Connects AppLockSettingsActivity's annotated fields and click methods to its layout.
 * ButterKnife.bind in the activity's initView creates this binding with the activity's root view.
 * The constructor looks up the switch and status text and routes clicks on three rows to
 * onAppLockSwitchClicked, onClickedChangePassword and onClickedSecuritySettings. unbind undoes all
 * of it.
 */
package best.phone.cleaner.boost.applock;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import best.phone.cleaner.boost.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AppLockSettingsActivity_ViewBinding<T extends AppLockSettingsActivity> implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks that the bindings were already cleared.
     */
    protected T target;

    /**
     * Each clickable view is kept only so unbind can detach its listener.
     */
    private View appLockSwitchView;

    private View changePasswordView;

    private View securitySettingsView;

    public AppLockSettingsActivity_ViewBinding(final T target, View view) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException if the id is missing or the view has
        // another type; the quoted string only names the field in that message.
        target.mAppLockSwitch = Utils.findRequiredViewAsType(view, R.id.applock_switch_button, "field 'mAppLockSwitch'", SwitchCompat.class);
        target.mAppLockStatus = Utils.findRequiredViewAsType(view, R.id.app_lock_status, "field 'mAppLockStatus'", TextView.class);

        appLockSwitchView = Utils.findRequiredView(view, R.id.applock_switch, "method 'onAppLockSwitchClicked'");
        // DebouncingOnClickListener drops clicks that arrive before the main thread has finished
        // handling an earlier one, so a quick double tap runs the handler once.
        appLockSwitchView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAppLockSwitchClicked();
            }
        });

        changePasswordView=Utils.findRequiredView(view, R.id.change_password, "method 'onClickedChangePassword'");
        changePasswordView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedChangePassword();
            }
        });

        securitySettingsView = Utils.findRequiredView(view, R.id.security_settings, "method 'onClickedSecuritySettings'");
        securitySettingsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedSecuritySettings();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind a second time throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mAppLockSwitch = null;
        target.mAppLockStatus = null;

        // Listeners are detached before the references are dropped so the views stop holding the
        // anonymous listeners, which capture target.
        appLockSwitchView.setOnClickListener(null);
        appLockSwitchView = null;
        changePasswordView.setOnClickListener(null);
        changePasswordView = null;
        securitySettingsView.setOnClickListener(null);
        securitySettingsView = null;

        this.target = null;
    }
}
