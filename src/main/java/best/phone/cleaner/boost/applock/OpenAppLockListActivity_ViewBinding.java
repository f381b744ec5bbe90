/*
 * Wires OpenAppLockListActivity's annotated fields and click handlers to its layout. The
 * constructor looks up each view by id in source and assigns it to the target, and unbind reverses
 * all of it. Lookups go through Utils.findRequiredView, which throws when an id is absent from the
 * layout, so a layout change that drops one of these ids fails at bind time.
 */
package best.phone.cleaner.boost.applock;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import best.phone.cleaner.boost.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class OpenAppLockListActivity_ViewBinding<T extends OpenAppLockListActivity> implements Unbinder {
  protected T target;

  /**
   * Only the two clickable views are kept here, because unbind has to remove their listeners; the
   * other views are only nulled on the target.
   */
  private View openAppLockBtnView;

  private View backBtnView;

  public OpenAppLockListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mAppList = Utils.findRequiredViewAsType(source, R.id.app_list, "field 'mAppList'", RecyclerView.class);
    target.mLoadingLayout = Utils.findRequiredView(source, R.id.loading_layout, "field 'mLoadingLayout'");
    target.mToolBarTitleTv = Utils.findRequiredViewAsType(source, R.id.enter_title_tv, "field 'mToolBarTitleTv'", TextView.class);
    target.mSuggestAppsNum = Utils.findRequiredViewAsType(source, R.id.suggest_locked_apps_num, "field 'mSuggestAppsNum'", TextView.class);
    target.mToolBarLl = Utils.findRequiredView(source, R.id.tool_bar_main_ll, "field 'mToolBarLl'");
    View view;
    view = Utils.findRequiredView(source, R.id.open_app_lock_btn, "field 'mOpenAppLockBtn' and method 'onOpenAppLockBtnClicked'");
    target.mOpenAppLockBtn = Utils.castView(view, R.id.open_app_lock_btn, "field 'mOpenAppLockBtn'", Button.class);
    openAppLockBtnView = view;
    // Debounced listener: a tap that follows another before the next frame is dropped, so a double
    // tap runs onOpenAppLockBtnClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenAppLockBtnClicked();
      }
    });
    target.mContent = Utils.findRequiredView(source, R.id.content, "field 'mContent'");
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onBackBtnClicked'");
    backBtnView = view;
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
    // A second call to unbind is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAppList = null;
    target.mLoadingLayout = null;
    target.mToolBarTitleTv = null;
    target.mSuggestAppsNum = null;
    target.mToolBarLl = null;
    target.mOpenAppLockBtn = null;
    target.mContent = null;

    // Listeners are removed before the references are dropped, so the views no longer call back
    // into the activity.
    openAppLockBtnView.setOnClickListener(null);
    openAppLockBtnView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;

    this.target = null;
  }
}
