/*
 * Connects SecuritySettingsActivity's four view fields and three click handlers to the layout by
 * id, and unbind clears them again. Each lookup is required, so an id missing from the layout
 * throws at bind time rather than leaving a null field.
 */
package best.phone.cleaner.boost.applock;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import best.phone.cleaner.boost.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SecuritySettingsActivity_ViewBinding<T extends SecuritySettingsActivity> implements Unbinder {
  protected T target;

  /**
   * Only the clickable views are kept, since unbind must remove their listeners; the plain fields
   * are just nulled on the target.
   */
  private View questionsView;

  private View backBtnView;

  private View saveBtnView;

  public SecuritySettingsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mQuestionTv = Utils.findRequiredViewAsType(source, R.id.question, "field 'mQuestionTv'", TextView.class);
    target.mInputAnswerEt = Utils.findRequiredViewAsType(source, R.id.input_answer, "field 'mInputAnswerEt'", EditText.class);
    target.mRootView = Utils.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mToolBarTitleTv = Utils.findRequiredViewAsType(source, R.id.enter_title_tv, "field 'mToolBarTitleTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ll_questions, "method 'onQuestionLlClicked'");
    questionsView = view;
    // The question row, the back button and the save button each get a debounced listener that
    // forwards to the matching method, so a quick double tap calls it once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQuestionLlClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onBackBtnClicked'");
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.app_lock_save, "method 'onSaveBtnClicked'");
    saveBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mQuestionTv = null;
    target.mInputAnswerEt = null;
    target.mRootView = null;
    target.mToolBarTitleTv = null;

    // Listeners are detached first, so a late click cannot reach the activity after its fields are
    // null.
    questionsView.setOnClickListener(null);
    questionsView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    saveBtnView.setOnClickListener(null);
    saveBtnView = null;

    this.target = null;
  }
}
