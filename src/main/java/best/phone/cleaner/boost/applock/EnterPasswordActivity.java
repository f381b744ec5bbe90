/*
 * Asks for the stored pattern before opening the locked-app list. Each finished drawing is encoded
 * as a string and compared with "app_lock_password". A match starts AppLockListActivity and closes
 * this screen; a miss shows the pattern in WRONG mode and clears it after 500 ms. A "more" action
 * reveals a forgot-password entry, which is hidden again by tapping the root view or starting a
 * new drawing. That entry leads to SecuritySettingsActivity when no security answer is saved.
 * Otherwise it opens a question dialog whose correct answer opens ChangePasswordActivity.
 */
package best.phone.cleaner.boost.applock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.applock.view.PatternLockView;
import best.phone.cleaner.boost.applock.view.listener.PatternListener;
import best.phone.cleaner.boost.applock.view.utils.PatternUtils;
import best.phone.cleaner.boost.applock.view.utils.ResourceUtils;
import best.phone.cleaner.boost.ui.activity.BaseActivity;
import best.phone.cleaner.boost.utils.PreferenceUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

public class EnterPasswordActivity extends BaseActivity {

    @BindView(R.id.enter_title_tv)
    TextView mToolBarTitleTv;
    @BindView(R.id.password_tip)
    TextView mPasswordTipTv;
    @BindView(R.id.patter_lock_view)
    PatternLockView mPatternLockView;
    /**
     * Hidden or shown by onMoreIcClicked, onRootViewClicked, onForgotPasswordClicked and the start
     * of a drawing.
     */
    @BindView(R.id.forgot_password)
    View mForgotPassword;

    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, EnterPasswordActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.action_more)
    void onMoreIcClicked() {
        mForgotPassword.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.root_view)
    void onRootViewClicked() {
        mForgotPassword.setVisibility(View.GONE);
    }

    @OnClick(R.id.back_btn)
    void onBackBtnClicked() {
        finish();
    }

    /**
     * A null or empty saved answer means no security question has been set up, so the user is sent
     * to set one instead of being asked.
     */
    @OnClick(R.id.forgot_password)
    void onForgotPasswordClicked() {
        mForgotPassword.setVisibility(View.GONE);
        String savedAnswer = PreferenceUtils.getString(getApplicationContext(), "app_lock_security_question_answer", null);
        if (TextUtils.isEmpty(savedAnswer)) {
            SecuritySettingsActivity.launch(this);
        } else {
            showForgotPasswordDialog();
        }
    }

    /**
     * A wrong or empty answer here only shows a toast. Because the button click closes the dialog,
     * the user must tap the forgot entry again to retry, and Cancel leaves this activity open.
     */
    private void showForgotPasswordDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = View.inflate(this, R.layout.app_lock_forgot_password_dialog, null);
        final TextView questionView = dialogView.findViewById(R.id.question);
        final EditText passwordInput = dialogView.findViewById(R.id.password);
        int questionIndex = PreferenceUtils.getInt(getApplicationContext(), "app_lock_security_question_index", 0);
        builder.setView(dialogView);
        questionView.setText(getResources().getStringArray(R.array.security_settings_questions)[questionIndex]);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.wrong_password, Toast.LENGTH_SHORT).show();
                } else {
                    String savedPassword = PreferenceUtils.getString(getApplicationContext(), "app_lock_security_question_answer", null);
                    if (savedPassword.equals(passwordInput.getText().toString())) {
                        // Launched without the forgot extra because the answer was already checked
                        // here, so the new screen goes straight to drawing. This activity stays
                        // underneath.
                        ChangePasswordActivity.start(EnterPasswordActivity.this);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.wrong_password, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        builder.show();
    }

    private String title;
    /**
     * Cached in initView but re-read in checkPattern, so a pattern changed through
     * ChangePasswordActivity takes effect without recreating this screen.
     */
    private String savedPassword;

    @Override
    public int getLayoutId() {
        return R.layout.activity_applock_enter_password_layout;
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);

        title = getResources().getString(R.string.applock);
        mToolBarTitleTv.setText(title);

        // 点的个数
        mPatternLockView.setDotCount(3);
        // 线宽
        mPatternLockView.setPathWidth((int) ResourceUtils.getDimension(this, R.dimen.pattern_lock_path_width));
        mPatternLockView.setAspectRatioEnabled(true);
        mPatternLockView.setAspectRatio(PatternLockView.ASPECT_RATIO_HEIGHT_BIAS);
        mPatternLockView.setViewMode(PatternLockView.CORRECT);
        mPatternLockView.setDotAnimationDuration(150);
        mPatternLockView.setPathEndAnimationDuration(100);
        mPatternLockView.setCorrectStateColor(ResourceUtils.getColor(this, R.color.white));
        mPatternLockView.setWrongStateColor(ResourceUtils.getColor(this, R.color.pomegranate));
        mPatternLockView.setInStealthMode(false);
        mPatternLockView.setTactileFeedbackEnabled(false);
        mPatternLockView.setInputEnabled(true);
        // Must be registered for checkPattern to run.
        mPatternLockView.addPatternListener(patternListener);

        savedPassword = PreferenceUtils.getString(getApplicationContext(), "app_lock_password", "");
    }

    private PatternListener patternListener = new PatternListener() {
        @Override
        public void onStarted() {
            // Starting a new drawing hides the forgot entry, just as a root-view tap does.
            mForgotPassword.setVisibility(View.GONE);
            Log.d(getClass().getName(), "Pattern drawing started");
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> pattern) {
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            final String pass = PatternUtils.patternToString(mPatternLockView, pattern);
            checkPattern(pass);
        }

        @Override
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }
    };

    /**
     * Reads the stored pattern on every attempt and compares it with the exact string encoded by
     * PatternUtils. On a match this screen finishes, so going back from the list does not return
     * here.
     */
    private void checkPattern(String pass) {
        savedPassword = PreferenceUtils.getString(getApplicationContext(), "app_lock_password", "");
        if (savedPassword.equals(pass)) {
            AppLockListActivity.start(this);
            finish();
        } else {
            // WRONG mode shows the drawn pattern in the wrong-state colour until
            // resetPatternDelayed clears it.
            mPatternLockView.setViewMode(PatternLockView.WRONG);
            resetPatternDelayed();
        }
    }

    /**
     * Same 500 ms delayed clear as in ChangePasswordActivity, posted on the view so it runs on the
     * UI thread.
     */
    private void resetPatternDelayed() {
        mPatternLockView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPatternLockView.clearPattern();
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
