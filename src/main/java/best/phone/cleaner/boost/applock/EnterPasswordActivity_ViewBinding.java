/*
 * Connects EnterPasswordActivity to its layout. Three fields are looked up by type, and the
 * forgot-password view is both stored in mForgotPassword and made clickable. The more icon, the
 * root view and the back button each route a debounced click to their handler. unbind clears the
 * four fields, detaches all four listeners and throws if it is called twice.
 */
package best.phone.cleaner.boost.applock;

import android.view.View;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.applock.view.PatternLockView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EnterPasswordActivity_ViewBinding<T extends EnterPasswordActivity> implements Unbinder {
    protected T target;

    /**
     * The clickable views are kept only so unbind can detach their listeners.
     */
    private View forgotPasswordView;

    private View moreView;

    private View rootView;

    private View backButtonView;

    public EnterPasswordActivity_ViewBinding(final T target, View view) {
        this.target = target;

        target.mToolBarTitleTv = Utils.findRequiredViewAsType(view, R.id.enter_title_tv, "field 'mToolBarTitleTv'", TextView.class);
        target.mPasswordTipTv= Utils.findRequiredViewAsType(view, R.id.password_tip, "field 'mPasswordTipTv'", TextView.class);
        target.mPatternLockView = Utils.findRequiredViewAsType(view, R.id.patter_lock_view, "field 'mPatternLockView'", PatternLockView.class);

        // A single lookup serves both the field and the click handler; the description names both,
        // so a missing id reports both uses.
        forgotPasswordView = Utils.findRequiredView(view, R.id.forgot_password, "field 'mForgotPassword' and method 'onForgotPasswordClicked'");
        target.mForgotPassword = forgotPasswordView;
        forgotPasswordView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onForgotPasswordClicked();
            }
        });

        // The more icon's click reveals the forgot-password entry through onMoreIcClicked.
        moreView=Utils.findRequiredView(view, R.id.action_more, "method 'onMoreIcClicked'");
        moreView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMoreIcClicked();
            }
        });

        // A click on the root view itself, outside any child that handles the tap, calls
        // onRootViewClicked, which hides the forgot entry.
        rootView=Utils.findRequiredView(view, R.id.root_view, "method 'onRootViewClicked'");
        rootView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRootViewClicked();
            }
        });

        backButtonView =Utils.findRequiredView(view, R.id.back_btn, "method 'onBackBtnClicked'");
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
        // mForgotPassword is cleared along with the other fields because it shares its view with
        // forgotPasswordView.
        target.mForgotPassword = null;

        // Listeners are detached before the references are dropped so the views no longer hold
        // target through them.
        forgotPasswordView.setOnClickListener(null);
        forgotPasswordView = null;
        moreView.setOnClickListener(null);
        moreView = null;
        rootView.setOnClickListener(null);
        rootView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;

        this.target = null;
    }
}
