/*
 * Records a new unlock pattern in two steps: the first drawing is checked for length and kept, and
 * the second must match it. The pattern view reports each finished drawing to checkPattern through
 * patternListener, and step decides whether that drawing is a first entry or a confirmation. On a
 * match, the pattern string is stored in preferences, AppLockDao saves, a
 * SetPasswordSuccessfulEvent is posted, and the security-question screen opens marked as coming
 * from here. On a mismatch, both steps start over.
 */
package best.phone.cleaner.boost.applock;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.analytics.Analytics;
import best.phone.cleaner.boost.applock.manager.AppLockDao;
import best.phone.cleaner.boost.applock.view.PatternLockView;
import best.phone.cleaner.boost.applock.view.listener.PatternListener;
import best.phone.cleaner.boost.applock.view.utils.PatternUtils;
import best.phone.cleaner.boost.applock.view.utils.ResourceUtils;
import best.phone.cleaner.boost.event.SetPasswordSuccessfulEvent;
import best.phone.cleaner.boost.ui.activity.BaseActivity;
import best.phone.cleaner.boost.utils.PreferenceUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SetPasswordActivity extends BaseActivity {

    @BindView(R.id.enter_title_tv) TextView mToolBarTitleTv;
    @BindView(R.id.password_tip) TextView mPasswordTipTv;
    @BindView(R.id.patter_lock_view) PatternLockView mPatternLockView;
    private String title;
    /**
     * 1 means the screen is waiting for the first drawing and 2 means it is waiting for the
     * confirmation; no other value is ever assigned.
     */
    private int step = 1;
    /**
     * The first accepted pattern string; it is compared with the second drawing and reset to empty
     * on a mismatch.
     */
    private String firstPattern;

    public static void launch(Context context) {
        try {
            Intent intent = new Intent(context, SetPasswordActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @OnClick(R.id.back_btn)
    void onBackBtnClicked(){
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_applock_password_layout;
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
        title = getResources().getString(R.string.applock);
        mToolBarTitleTv.setText(title);
        // Sets up a 3 by 3 grid whose correct-state and wrong-state colors come from resources;
        // input stays enabled for both steps.
        mPatternLockView.setDotCount(3);
        mPatternLockView.setPathWidth((int) ResourceUtils.getDimension(this,R.dimen.pattern_lock_path_width));
        mPatternLockView.setAspectRatioEnabled(true);
        mPatternLockView.setAspectRatio(PatternLockView.ASPECT_RATIO_HEIGHT_BIAS);
        mPatternLockView.setViewMode(PatternLockView.CORRECT);
        mPatternLockView.setDotAnimationDuration(150);
        mPatternLockView.setPathEndAnimationDuration(100);
        mPatternLockView.setCorrectStateColor(ResourceUtils.getColor(this, R.color.white));
        mPatternLockView.setWrongStateColor(ResourceUtils.getColor(this,R.color.pomegranate));
        mPatternLockView.setInStealthMode(false);
        mPatternLockView.setTactileFeedbackEnabled(false);
        mPatternLockView.setInputEnabled(true);
        mPatternLockView.addPatternListener(patternListener);
    }

    private PatternListener patternListener = new PatternListener() {

        @Override
        public void onStarted() {
            Log.d(getClass().getName(), "Pattern drawing started");
            mPasswordTipTv.setText(R.string.app_lock_release_finger);
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> pattern) {
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            String password = PatternUtils.patternToString(mPatternLockView, pattern);
            checkPattern(password);
        }

        @Override
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logScreen("app_locker_set_password_page");
    }

    /**
     * 检查密码，核对密码是否一样并保存密码
     */
    private void checkPattern(String password) {
        switch (step){
            case 1:
                // An empty string, or one under four characters such as a three-character string,
                // is rejected and the screen stays on step 1.
                if (TextUtils.isEmpty(password) || password.length() < 4){
                    mPasswordTipTv.setText(R.string.app_lock_too_short);
                    clearPatternDelayed();
                    return;
                }
                firstPattern = password;
                mPasswordTipTv.setText(R.string.app_lock_confirm_psd);
                step = 2;
                clearPatternDelayed();
                break;
            case 2:
                // firstPattern is always set here, since step becomes 2 only after it is assigned.
                if (firstPattern.equals(password)){
                    PreferenceUtils.putValue(this, "app_lock_password", password);
                    Log.d("SetPasswordActivity","setPassword--> ");
                    AppLockDao.getInstance(this.getApplicationContext()).save();
                    // This event lets OpenAppLockListActivity close itself without releasing its
                    // presenter.
                    EventBus.getDefault().post(new SetPasswordSuccessfulEvent());

                    // Opens the security question page with the "setPassword" marker, so that page
                    // continues to the app list when it closes.
                    SecuritySettingsActivity.launchFrom(this,"setPassword");
                    finish();
                }else{
                    mPasswordTipTv.setText(R.string.app_lock_psd_not_match);
                    mPatternLockView.setViewMode(PatternLockView.WRONG);
                    firstPattern = "";
                    // A mismatch shows the wrong-state color and restarts from the first drawing.
                    step = 1;
                    clearPatternDelayed();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Clears the drawn pattern 500 ms later, so the result and the tip stay visible for a moment;
     * posting on the view runs the clear on the UI thread.
     */
    private void clearPatternDelayed() {
        mPatternLockView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPatternLockView.clearPattern();
            }
        },500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
