/*
 * Lets the user set a new pattern password in two drawings: draw it, then redraw it to confirm,
 * after which it is stored under "app_lock_password" and the screen closes. initView configures
 * the PatternLockView, which reports each finished drawing to patternListener. The listener
 * encodes the drawing as a string and passes it to handlePattern, where currentStep and
 * firstPassword carry state between the two drawings. When started through startForgotPassword, a
 * security-question dialog covers the screen first and must be answered with the stored answer.
 * Cancel or the back key on that dialog closes the activity.
 */
package best.phone.cleaner.boost.applock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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

public class ChangePasswordActivity extends BaseActivity {

    @BindView(R.id.enter_title_tv)
    TextView mToolBarTitleTv;
    @BindView(R.id.password_tip)
    TextView mPasswordTipTv;
    @BindView(R.id.patter_lock_view)
    PatternLockView mPatternLockView;

    @OnClick(R.id.back_btn)
    void onBackBtnClicked() {
        finish();
    }

    /**
     * 当前的步骤
     */
    private int currentStep = 1;
    /**
     * Encoded pattern from the first drawing, compared against the second; it is reset to "" on a
     * mismatch.
     */
    private String firstPassword;
    private String title;
    private AlertDialog dialog;
    /**
     * Set from the "is_forgot_password" extra; it stays false when the screen is launched through
     * start.
     */
    private boolean forgotPassword;

    /**
     * Any launch failure is printed and otherwise ignored.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, ChangePasswordActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same launch as start plus the extra that makes initView open the security-question dialog.
     */
    public static void startForgotPassword(Context context) {
        try {
            Intent intent = new Intent(context, ChangePasswordActivity.class);
            intent.putExtra("is_forgot_password", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_applock_change_password_layout;
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);

        title = getResources().getString(R.string.settings_text);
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
        // Without this listener handlePattern is never reached and nothing gets saved.
        mPatternLockView.addPatternListener(patternListener);

        Intent intent = getIntent();
        if (intent != null) {
            forgotPassword = intent.getBooleanExtra("is_forgot_password", false);
        }

        // The dialog is opened only after the pattern view is fully configured, so it sits on top
        // of a ready screen.
        if (forgotPassword) {
            showForgotPasswordDialog();
        }
    }

    /**
     * Builds a fresh dialog on each call. AlertDialog buttons dismiss the dialog after the click,
     * so a wrong or empty answer calls this method again to show a new one.
     */
    private void showForgotPasswordDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = View.inflate(this, R.layout.app_lock_forgot_password_dialog, null);
        final TextView questionView = dialogView.findViewById(R.id.question);
        final EditText passwordInput = dialogView.findViewById(R.id.password);
        // Index 0 is used when no question index has been saved; it selects the entry from
        // security_settings_questions that is shown to the user.
        int questionIndex = PreferenceUtils.getInt(getApplicationContext(), "app_lock_security_question_index", 0);
        builder.setView(dialogView);
        questionView.setText(getResources().getStringArray(R.array.security_settings_questions)[questionIndex]);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancel closes the whole activity, so the pattern cannot be changed from this
                // path without the answer.
                finish();
            }
        });
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.wrong_password, Toast.LENGTH_SHORT).show();
                    showForgotPasswordDialog();
                } else {
                    String savedPassword = PreferenceUtils.getString(getApplicationContext(), "app_lock_security_question_answer", null);
                    // The answer must match the stored string exactly. On success only the dialog
                    // closes, leaving the pattern screen at step 1.
                    if (savedPassword.equals(passwordInput.getText().toString())) {
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.wrong_password, Toast.LENGTH_SHORT).show();
                        showForgotPasswordDialog();
                    }
                }
            }
        });
        // The back key closes the activity and consumes the event, so back never merely hides the
        // dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Kept in the field so onDestroy can dismiss it.
        dialog = builder.show();
        builder.setCancelable(false);
        // A touch outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * As a field initializer this runs at construction, before initView passes it to
     * addPatternListener.
     */
    private PatternListener patternListener = new PatternListener() {
        @Override
        public void onStarted() {
            Log.d(getClass().getName(), "Pattern drawing started");
            // Shown while drawing and replaced by the step-specific tip once handlePattern runs.
            mPasswordTipTv.setText(R.string.app_lock_release_finger);
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> pattern) {
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            // EnterPasswordActivity compares patterns with the same PatternUtils encoding, so this
            // string is what both screens store and check.
            final String pass = PatternUtils.patternToString(mPatternLockView, pattern);
            handlePattern(pass);
        }

        @Override
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }
    };

    /**
     * Step 1 rejects an empty string or one shorter than 4 characters and stays on step 1; for
     * example, a 3-character string shows the too-short tip, while a 4-character one is remembered
     * and moves to step 2. Step 2 stores the pattern and finishes on an exact match. Otherwise it
     * shows the view in WRONG mode and starts over at step 1.
     */
    private void handlePattern(String pass) {
        switch (currentStep) {
            case 1:
                if (TextUtils.isEmpty(pass) || pass.length() < 4) {
                    mPasswordTipTv.setText(R.string.app_lock_too_short);
                    resetPatternDelayed();
                } else {
                    firstPassword = pass;
                    mPasswordTipTv.setText(R.string.app_lock_confirm_psd);
                    currentStep = 2;
                    resetPatternDelayed();
                }
                break;

            case 2:
                // firstPassword is set here, because step 2 is reached only after step 1 assigned
                // it.
                if (firstPassword.equals(pass)) {
                    PreferenceUtils.putValue(this, "app_lock_password", pass);
                    Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    mPasswordTipTv.setText(R.string.app_lock_psd_not_match);
                    mPatternLockView.setViewMode(PatternLockView.WRONG);
                    firstPassword = "";
                    currentStep = 1;
                    resetPatternDelayed();
                }
                break;
        }
    }

    /**
     * Waits 500 ms so the drawn or red pattern stays visible briefly; posting on the view runs the
     * clear on the UI thread.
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
        // Dismisses the forgot-password dialog if the activity is destroyed while it is showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
