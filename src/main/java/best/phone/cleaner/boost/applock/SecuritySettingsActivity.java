/*
 * Lets the user pick a security question and store an answer for it in preferences, under separate
 * keys for the answer and the question index. initView loads the chosen index and any saved
 * answer. Saving writes both values and closes the screen, while an empty answer, or a back press
 * with no answer, brings up a reminder dialog instead. When the screen is started through
 * launchFrom with "setPassword", leaving it by save, by back or by the reminder's OK opens
 * AppLockListActivity, so it sits as a step between pattern setup and the locked-app list.
 */
package best.phone.cleaner.boost.applock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.analytics.Analytics;
import best.phone.cleaner.boost.ui.activity.BaseActivity;
import best.phone.cleaner.boost.utils.PreferenceUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Security settings page.
 */
public class SecuritySettingsActivity extends BaseActivity {

    @BindView(R.id.question) TextView mQuestionTv;
    @BindView(R.id.enter_title_tv) TextView mToolBarTitleTv;
    @BindView(R.id.input_answer) EditText mInputAnswerEt;
    @BindView(R.id.root_view) View mRootView;
    /**
     * Index into questions. It comes from preferences with a default of 0, and it must stay within
     * the question array because initView and the dialog use it to index the array directly.
     */
    private int selectedQuestion;
    private String[] questions;
    private String savedAnswer;
    private String title;
    private boolean fromSetPassword;
    /**
     * Set the first time a back press shows the reminder, so a second back press leaves even with
     * no answer.
     */
    private boolean reminderShown;

    @OnClick(R.id.ll_questions)
    void onQuestionLlClicked(){
        showQuestionDialog();
    }

    @OnClick(R.id.back_btn)
    void onBackBtnClicked(){
        onBackPressed();
    }

    private AlertDialog dialog;

    private void showQuestionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.set_a_security_question);
        // The stored index preselects the choice. Picking an item updates the index and the label
        // at once, but the index is written to preferences only on save.
        builder.setSingleChoiceItems(R.array.security_settings_questions, selectedQuestion, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedQuestion = which;
                dialog.dismiss();
                mQuestionTv.setText(questions[which]);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.show();
    }

    @OnClick(R.id.app_lock_save)
    void onSaveBtnClicked(){
        Editable input = mInputAnswerEt.getText();
        // A non-empty answer is saved together with the current question index before finishing;
        // an empty field saves nothing and shows the reminder instead. The keyboard is hidden on
        // both paths.
        if (!TextUtils.isEmpty(input)){
            PreferenceUtils.putValue(this, "app_lock_security_question_answer", input.toString());
            Resources res = getResources();
            String text = res.getString(R.string.security_question_answer_saved);
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            PreferenceUtils.putValue(this, "app_lock_security_question_index", selectedQuestion);
            finish();
            // Runs after finish(), which still allows starting another activity; the list opens
            // only when this screen came from pattern setup.
            openAppLockIfNeeded();
        }else{
            showReminderDialog();
        }
        hideKeyboard((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE),mRootView);
    }

    private void openAppLockIfNeeded() {
        if (fromSetPassword) {
            AppLockListActivity.start(this);
        }
    }

    /**
     * isActive only reports whether any view is using the input method; the keyboard is hidden
     * through the window token of the given view.
     */
    public void hideKeyboard(InputMethodManager manager, View view) {
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    public static void launch(Context context) {
        try {
            Intent intent = new Intent(context, SecuritySettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The from value goes into the start_from extra; only "setPassword" changes behavior, and
     * initView reads it back.
     */
    public static void launchFrom(Context context,String from) {
        try {
            Intent intent = new Intent(context, SecuritySettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("start_from", from);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_lock_security_layout;
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
        title = getResources().getString(R.string.security_settings);
        mToolBarTitleTv.setText(title);
        questions = getResources().getStringArray(R.array.security_settings_questions);
        selectedQuestion = PreferenceUtils.getInt(getApplicationContext(), "app_lock_security_question_index", 0);
        // A null default means no answer is stored yet; the field is filled only when a non-empty
        // answer exists.
        savedAnswer = PreferenceUtils.getString(getApplicationContext(),"app_lock_security_question_answer",null);
        mQuestionTv.setText(questions[selectedQuestion]);
        if (!TextUtils.isEmpty(savedAnswer)){
            mInputAnswerEt.setText(savedAnswer);
        }
        Intent intent = getIntent();
        if (intent != null){
            String startFrom = intent.getStringExtra("start_from");
            if ("setPassword".equals(startFrom)){
                fromSetPassword = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logScreen("app_locker_security_setting_page");
    }


    /**
     * Cancel only closes the dialog and keeps the user here. OK leaves the screen without saving,
     * and first opens the app list when the screen was started from pattern setup.
     */
    public void showReminderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_lock_reminder)
                .setMessage(R.string.app_lock_reminder_des)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppLockIfNeeded();
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        Editable input = mInputAnswerEt.getText();
        // The reminder blocks back only when the field is empty, no answer is already stored, and
        // the reminder has not been shown yet. Example: with an empty field and nothing saved, the
        // first back shows the reminder and returns; the second back skips it because
        // reminderShown is true, and the screen leaves.
        if (TextUtils.isEmpty(input) && !reminderShown) {
            String answer = PreferenceUtils.getString(this,"app_lock_security_question_answer",null);
            if (TextUtils.isEmpty(answer)) {
                reminderShown = true;
                showReminderDialog();
                return;
            }
        }
        super.onBackPressed();
        // Runs after the super call finishes the activity, so the app list opens in place of this
        // screen.
        if (fromSetPassword) {
            AppLockListActivity.start(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
