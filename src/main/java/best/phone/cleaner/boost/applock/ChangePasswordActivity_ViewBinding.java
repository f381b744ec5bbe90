/*
 * Connects ChangePasswordActivity's title, tip and pattern-view fields and its back button to the
 * layout when ButterKnife.bind runs in initView. unbind clears the fields and the click listener,
 * and it throws if it is called a second time.
 */
package best.phone.cleaner.boost.applock;

import android.view.View;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.applock.view.PatternLockView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChangePasswordActivity_ViewBinding<T extends ChangePasswordActivity> implements Unbinder {
    protected T target;

    private View backButtonView;

    public ChangePasswordActivity_ViewBinding(final T target, View view) {
        this.target = target;

        target.mToolBarTitleTv = Utils.findRequiredViewAsType(view, R.id.enter_title_tv, "field 'mToolBarTitleTv'", TextView.class);
        target.mPasswordTipTv= Utils.findRequiredViewAsType(view, R.id.password_tip, "field 'mPasswordTipTv'", TextView.class);
        // Throws IllegalStateException naming the field if the id is missing or the view is not a
        // PatternLockView.
        target.mPatternLockView = Utils.findRequiredViewAsType(view, R.id.patter_lock_view, "field 'mPatternLockView'", PatternLockView.class);

        // The back button's click is debounced and routed to onBackBtnClicked, which finishes the
        // activity.
        backButtonView=Utils.findRequiredView(view, R.id.back_btn, "method 'onBackBtnClicked'");
        backButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackBtnClicked();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mToolBarTitleTv = null;
        target.mPasswordTipTv = null;
        target.mPatternLockView = null;

        // The listener is detached before the reference is dropped so the view no longer holds
        // target through it.
        backButtonView.setOnClickListener(null);
        backButtonView = null;

        this.target = null;
    }
}
