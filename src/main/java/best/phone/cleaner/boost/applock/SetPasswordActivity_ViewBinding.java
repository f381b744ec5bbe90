/*
 * Links SetPasswordActivity's title, tip and pattern views and its back button to the layout by
 * id; unbind detaches the back listener and nulls every field. A missing id throws during binding.
 */
package best.phone.cleaner.boost.applock;

import android.view.View;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.applock.view.PatternLockView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SetPasswordActivity_ViewBinding<T extends SetPasswordActivity> implements Unbinder {
  protected T target;

  private View backBtnView;

  public SetPasswordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mToolBarTitleTv = Utils.findRequiredViewAsType(source, R.id.enter_title_tv, "field 'mToolBarTitleTv'", TextView.class);
    target.mPasswordTipTv = Utils.findRequiredViewAsType(source, R.id.password_tip, "field 'mPasswordTipTv'", TextView.class);
    target.mPatternLockView = Utils.findRequiredViewAsType(source, R.id.patter_lock_view, "field 'mPatternLockView'", PatternLockView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onBackBtnClicked'");
    backBtnView = view;
    // The back button's debounced listener forwards to onBackBtnClicked and ignores a second tap
    // that arrives before the next frame.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolBarTitleTv = null;
    target.mPasswordTipTv = null;
    target.mPatternLockView = null;

    backBtnView.setOnClickListener(null);
    backBtnView = null;

    this.target = null;
  }
}
