/*
 * Runs the app's home screen, which binds BoostService, reads RAM and storage use, turns them into
 * a score and plays a scan animation that ends on that score. Tapping the boost button fades out
 * the entry tiles. After a pause it either jumps straight to completion or plays a clean sequence
 * of memory, process and app items, counting the score up to 100 and calling the service's
 * cleanAll. A completion animation then shrinks the center button and slides in the result panel,
 * whose back controls return to the main page. The scanning flag, currentState and targetScore are
 * shared by all these steps, and the service's scan callbacks fill the memory totals and counts
 * that the clean sequence displays.
 */
package best.phone.cleaner.boost;

import io.reactivex.functions.Consumer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import best.phone.cleaner.boost.analytics.Analytics;
import best.phone.cleaner.boost.analytics.Analytics2;
import best.phone.cleaner.boost.applock.manager.AppLockDao;
import best.phone.cleaner.boost.applock.utils.AppLockUtils;
import best.phone.cleaner.boost.cool.CoolResultActivity;
import best.phone.cleaner.boost.cool.temperature.CpuTemperature;
import best.phone.cleaner.boost.dialog.RateUsDialog;
import best.phone.cleaner.boost.model.AppJunkEntry;
import best.phone.cleaner.boost.model.JunkInfo;
import best.phone.cleaner.boost.service.BoostService;
import best.phone.cleaner.boost.ui.activity.BaseActivity;
import best.phone.cleaner.boost.ui.activity.BoostScanActivity;
import best.phone.cleaner.boost.ui.activity.JunkFilesScanActivity;
import best.phone.cleaner.boost.ui.anim.ScaleTouchListener;
import best.phone.cleaner.boost.ui.view.MainOptimizeResult;
import best.phone.cleaner.boost.ui.view.MainTitle;
import best.phone.cleaner.boost.ui.view.OptimizeListContainer;
import best.phone.cleaner.boost.ui.view.RippleView;
import best.phone.cleaner.boost.ui.view.SettingMenuView;
import best.phone.cleaner.boost.utils.CleanUtils;
import best.phone.cleaner.boost.utils.FormattedSize;
import best.phone.cleaner.boost.utils.PreferenceUtils;
import best.phone.cleaner.boost.utils.ResourceManager;
import best.phone.cleaner.boost.utils.ScoreUtils;
import best.phone.cleaner.boost.utils.StorageInfo;
import best.phone.cleaner.boost.utils.config.AdConfigManager;
import best.phone.cleaner.boost.utils.memory.AppProcessInfo;
import best.phone.cleaner.boost.utils.memory.ProcessKiller;
import best.phone.cleaner.boost.utils.memory.SizeFormatter;

import com.facebook.appevents.AppEventsLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the click listener for the three entry tiles and the boost button, and as the
 * service's ScanCallback, which delivers the process count and the final process list.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, BoostService.ScanCallback {

    private LinearLayout mainPageLayout;
    private MainOptimizeResult optimizeAllResult;
    private MainTitle mainTitle;
    private SettingMenuView settingMenu;
    private OptimizeListContainer optimizeListContainer;
    private TextView warnTempText;
    private RelativeLayout boostButton;
    private TextView boostText;
    private TextView scoreText;
    private CircleProgressView memoryProgress;
    private ImageView ringImage;
    private AnimatorSet scanAnimatorSet;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null until the bind
     * completes; the click handlers, onResume and onDestroy check it before use.
     */
    private BoostService boostService;

    /**
     * True from the boost button tap until the result panel finishes animating in or the main page
     * is reset; while true, onClick ignores every click and back presses in the NORMAL state do
     * nothing.
     */
    private boolean scanning = false;
    /**
     * Set in initView so that the first onResume writes the status texts directly, while later
     * resumes animate them down from 100%.
     */
    private boolean firstResume = false;
    /**
     * Marks the first back press of a double-press exit; a posted runnable clears it again 3
     * seconds later.
     */
    private boolean exitPending = false;
    /**
     * Switched to RESULT when the result panel appears and back to NORMAL in resetMainPage; any
     * state other than NORMAL makes back return to the main page.
     */
    private OptimizeState currentState = OptimizeState.NORMAL;

    /**
     * Recomputed at the start of each scan animation from PreferenceUtils.shouldBoost; true means
     * no boost is due, so the ring only turns once.
     */
    private boolean useShortScanAnim;
    private LinearLayout mainEntryLayout;
    private LinearLayout cleanEntry;
    private LinearLayout boostEntry;
    private LinearLayout coolEntry;
    private TextView ramUseText;
    private TextView ramPercentText;
    private TextView storageUseText;
    private TextView storagePercentText;
    /**
     * Filled by loadMemoryStatus and read by the score computation, the percent animations and the
     * status texts.
     */
    private int memoryPercent;
    private int storagePercent;
    /**
     * Score the animations settle on; it is the start value of the count-up to 100, is set to 100
     * when completion starts, and takes the new score only when animateScore finishes.
     */
    private int targetScore;
    private FrameLayout centerButtonLayout;
    private AppLockDao appLockManager;

    private ArrayList<JunkInfo> junkInfoList;
    /**
     * Last list delivered by onScanEnd; runCleanAnimation counts its checked entries.
     */
    private List<AppProcessInfo> scanResultList;
    /**
     * Total running memory divided by 15, computed in calculateTotalMemory and shown as the memory
     * item's size.
     */
    private long averageMemory;
    private long totalRunningMemory;
    /**
     * Process count reported by onScanNum; shown on the process item and zeroed before each
     * rescan.
     */
    private int scanProcessCount;
    /**
     * Created in initView before any delayed step is posted; it carries both the timed steps of
     * the clean and exit flows and the message that ends the scan animation.
     */
    private MainHandler handler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Wires up the views and starts everything the main page needs; the boost button gets no click
     * listener here, but only when the scan animation ends or is cancelled, so it cannot be tapped
     * while the ring is still turning.
     */
    @Override
    public void initView() {
        Log.d("MainActivity", "initViews: ");
        Intent serviceIntent = new Intent(this, BoostService.class);
        // Binding is asynchronous, so boostService stays null until onServiceConnected runs;
        // BIND_AUTO_CREATE creates the service if needed, and onDestroy unbinds it.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        mainTitle = findViewById(R.id.main_toolbar_layout);
        settingMenu = findViewById(R.id.setting_menu_view);
        mainTitle.setRightButtonOnclickListener(new RippleView.RippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                settingMenu.setVisibility(View.VISIBLE);
            }
        });
        centerButtonLayout = findViewById(R.id.center_button_ll);
        memoryProgress = findViewById(R.id.memory_progress);
        boostButton = findViewById(R.id.boost_button);
        scoreText = findViewById(R.id.score);
        boostText = findViewById(R.id.boost_txt);
        warnTempText = findViewById(R.id.warn_temp_tv);
        cleanEntry = findViewById(R.id.clean_entry_layout);
        boostEntry = findViewById(R.id.boost_entry_layout);
        coolEntry = findViewById(R.id.cool_entry_layout);
        cleanEntry.setOnClickListener(this);
        boostEntry.setOnClickListener(this);
        coolEntry.setOnClickListener(this);
        ringImage = findViewById(R.id.anim_ring);
        mainEntryLayout = findViewById(R.id.main_entry_layout);
        optimizeListContainer = findViewById(R.id.optimize_list_container);
        firstResume = true;
        mainPageLayout = findViewById(R.id.main_page);

        optimizeAllResult = findViewById(R.id.optimize_all_result);
        // The result page's shortcut buttons each open a feature screen; the boost shortcut does
        // nothing until the service is bound, because it restarts the scan before opening the
        // boost screen.
        optimizeAllResult.setOpenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.open_func_boost:
                        if (boostService != null) {
                            boostService.startScan();
                            BoostScanActivity.start(getApplicationContext(), null,null);
                        }
                        break;
                    case R.id.open_func_cooler:
                        Analytics.logEvent("cool_category", "cool_main");
                        CoolResultActivity.start(MainActivity.this);
                        break;
                    case R.id.open_func_junk_clean:
                        JunkFilesScanActivity.start(MainActivity.this);
                        break;
                    case R.id.open_app_lock_tv:
                        Analytics.logEvent("app_locker_category", "cool_main");
                        AppLockUtils.openAppLock(getApplicationContext());
                        break;
                }
            }
        });

        ramPercentText = findViewById(R.id.ram_percent);
        ramUseText = findViewById(R.id.ram_use);
        storagePercentText = findViewById(R.id.storage_percent);
        storageUseText = findViewById(R.id.storage_use);
        handler = new MainHandler(this);
        // Order matters: loadMemoryStatus fills memoryPercent and storagePercent, computeScore
        // needs both, and the scan animation's final step reads targetScore, so all three must run
        // before the animation starts 300 ms later.
        loadMemoryStatus();
        targetScore = ScoreUtils.computeScore(getApplicationContext(), memoryPercent, storagePercent);
        startScanAnimation(300L);
        ScoreUtils.onMainPageCreated(MainActivity.this);
    }

    /**
     * Loads the white-listed apps asynchronously; in the callback the result view receives the
     * DAO's locked apps rather than the list passed in, so it depends on loadWhiteListApps filling
     * that state first.
     */
    private void loadAppLockData() {
        appLockManager = AppLockDao.getInstance(getApplicationContext());
        appLockManager.loadWhiteListApps(new Consumer<List<AppJunkEntry>>() {
            @Override
            public void accept(List<AppJunkEntry> appJunkEntries) throws Exception {
                optimizeAllResult.setAppLockData(appLockManager.getLockedApps());
            }
        });
    }

    /**
     * Ends a running scan animation first; end() jumps it to its final values and fires its end
     * listener, which gives the boost button its listener again. The entry tiles then fade out
     * over 400 ms and the result sequence follows.
     */
    private void hideEntryThenShowResult() {
        if (isScanAnimatorRunning()) {
            scanAnimatorSet.end();
        }
        boolean appLockEnabled = AppLockUtils.isPasswordSet(getApplicationContext()) && AppLockUtils.hasAccessPermission(getApplicationContext()) && PreferenceUtils.getBoolean(getApplicationContext(), "app_lock_open_switch", true);
        // the app lock entry on the result page is only filled when app lock is not in use yet
        if (!appLockEnabled) {
            // Also stores the DAO in appLockManager, which onDestroy resets.
            loadAppLockData();
        }
        mainEntryLayout.animate().alpha(0f).setDuration(400).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Alpha goes back to 1 while the layout is GONE, so showing it again later does
                // not leave it invisible.
                mainEntryLayout.setAlpha(1f);
                mainEntryLayout.setVisibility(View.GONE);
                showResultAfterDelay();
            }
        });
    }

    private boolean isScanAnimatorRunning() {
        return scanAnimatorSet != null && scanAnimatorSet.isRunning();
    }

    /**
     * The container is prepared at once, and the next step waits 1500 ms. finished is true when no
     * boost is due or the score is already 100; for example, a targetScore of 100 skips the clean
     * sequence and goes straight to tryFinishScan.
     */
    private void showResultAfterDelay() {
        final boolean finished = !PreferenceUtils.shouldBoost(getApplicationContext()) || targetScore == 100;
        optimizeListContainer.prepare(finished);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.d("MainActivity", "run: getAdtype" + AdConfigManager.getInstance(getApplicationContext()).getAdType());
                optimizeAllResult.loadFbAd(getApplicationContext());
                if (finished) {
                    tryFinishScan();
                } else {
                    runCleanAnimation();
                }
            }
        }, 1500L);
    }

    /**
     * Holds the activity only through a WeakReference and drops messages once it has been
     * collected; runnables posted with postDelayed bypass handleMessage and run regardless.
     */
    private class MainHandler extends Handler {
        private WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity cleanMasterActivity) {
            activityRef = new WeakReference<>(cleanMasterActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity mainActivity = activityRef.get();
            if (mainActivity != null) {
                switch (msg.what) {
                    // ends the scan animation early
                    case 119:
                        // Uses end() rather than cancel(), so the scan set jumps to its final
                        // frame and takes its normal end path, which re-enables the boost button.
                        mainActivity.cancelScan();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Plays three steps in sequence: the label fades out over 200 ms and switches to the
     * optimizing text, fades back in over 300 ms, then the score and ring count linearly from
     * targetScore to 100 over 3000 ms, about 3.5 s in all.
     */
    private void startScoreCountAnimation() {
        ObjectAnimator textAnimFadeOut = ObjectAnimator.ofFloat(boostText, "alpha", 1, 0);
        ObjectAnimator textAnimFadeIn = ObjectAnimator.ofFloat(boostText, "alpha", 0, 1);
        textAnimFadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                boostText.setText(R.string.optimizing);
            }
        });
        ValueAnimator progressAnimator = ValueAnimator.ofInt(targetScore, 100);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                updateScoreText(value);
                memoryProgress.setValue(value);
            }
        });
        progressAnimator.setDuration(3000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        textAnimFadeOut.setDuration(200);
        textAnimFadeOut.setInterpolator(new AccelerateInterpolator());
        textAnimFadeIn.setDuration(300);
        textAnimFadeIn.setInterpolator(new LinearInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(textAnimFadeOut, textAnimFadeIn, progressAnimator);
        animatorSet.start();
    }

    private void updateScoreText(int score) {
        // Three color bands: 80 and above, 60 to 79, and below 60; for example, 72 gets the normal
        // color and 45 the danger color.
        int textColor = score >= 80 ? getResources().getColor(R.color.center_button_text) : (score >= 60 && score < 80) ? getResources().getColor(R.color.score_color_normal) : getResources().getColor(R.color.score_color_danger);
        scoreText.setTextColor(textColor);
        scoreText.setText("" + score);
    }

    /**
     * Called when the memory item's animation starts, so the score count-up begins together with
     * the clean sequence.
     */
    private void onOptimizeStart() {
        startScoreCountAnimation();
        mainTitle.setTitle(R.string.optimize_all);
        mainTitle.hideRightButton();

    }

    /**
     * Runs once the service's scan completes; the new list's memory is added onto the running
     * total, which this method does not reset.
     */
    @Override
    public void onScanEnd(List<AppProcessInfo> list) {
        Log.d("MainActivity", "scanEnd: " + list.size());
        scanResultList = list;
        calculateTotalMemory();
    }

    @Override
    public void onScanNum(int num) {
        Log.d("MainActivity", "scanNum: " + num);
        scanProcessCount = num;
    }

    /**
     * Individual process results are ignored; only the count and the final list are used.
     */
    @Override
    public void onProcessScanned(AppProcessInfo info) {

    }


    /**
     * Schedules three steps: the memory item shows at once and its start begins the score count;
     * after 1000 ms the process item shows and its start triggers cleaning; after 2000 ms the app
     * item shows and its end attempts completion.
     */
    private void runCleanAnimation() {
        FormattedSize formattedSize = CleanUtils.formatSize(this, averageMemory);
        optimizeListContainer.showMemoryItem(formattedSize.text, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                onOptimizeStart();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                optimizeListContainer.showProcessItem(scanProcessCount, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (scanProcessCount != 0) {
                            // The last boost time is recorded only when the scan found processes,
                            // but cleanAll is called either way.
                            PreferenceUtils.setLastBoostTime(getApplicationContext(), System.currentTimeMillis());
                        }
                        boostService.cleanAll();
                    }
                });

            }
        }, 1000);
        // Fallback when no scan list has arrived: Math.random() is in [0, 1), so the value is 0 to
        // 9 after the cast and 10 to 19 after adding 10. With a non-empty list the count of
        // checked entries replaces it, and that count can be 0.
        int count = (int) (Math.random() * 10) + 10;
        if (scanResultList != null && scanResultList.size() > 0) {
            count = 0;
            for (AppProcessInfo info : scanResultList) {
                if (info.checked) {
                    count++;
                }
            }
        }
        final int total = count;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                optimizeListContainer.showAppItem(total, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The last of the three timed steps; its end is the only place in the
                        // clean sequence that leads on to the completion animation.
                        tryFinishScan();
                    }
                });
            }
        }, 2000);
    }

    /**
     * Turns off ads on the result view, then fades the main page in over 400 ms while the result
     * view's own hide animation runs alongside it.
     */
    private void showMainFromResult() {
        optimizeAllResult.setCanShowAd(false);
        final ObjectAnimator resultAnim = ObjectAnimator.ofFloat(mainPageLayout, View.ALPHA, 0, 1);
        resultAnim.setDuration(400);
        resultAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                resetMainPage();
                // resetMainPage has just made the page visible, so alpha is forced to 0 here to
                // keep it from flashing at full opacity before the fade starts.
                mainPageLayout.setAlpha(0);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(resultAnim).with(optimizeAllResult.getHideAnim());
        animatorSet.start();
    }

    /**
     * Returns every shared flag and view to the idle main page, including clearing scanning, and
     * may show the rate dialog each time it runs, depending on the preference check.
     */
    private void resetMainPage() {
        currentState = OptimizeState.NORMAL;
        optimizeListContainer.setVisibility(View.GONE);
        optimizeListContainer.reset();
        scanning = false;
        mainPageLayout.setVisibility(View.VISIBLE);
        mainEntryLayout.setVisibility(View.VISIBLE);
        mainEntryLayout.setAlpha(1);
        boostText.setText(R.string.all_boost_status_excellent);
        mainTitle.hideLeftButton();
        mainTitle.setRightButtonIcon(getResources().getDrawable(R.drawable.title_bar_button_info));
        mainTitle.setRightButtonOnclickListener(new RippleView.RippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                settingMenu.setVisibility(View.VISIBLE);
            }
        });
        mainTitle.showRightButton();
        mainTitle.setTitle(R.string.app_name);

        if (PreferenceUtils.shouldShowRateDialog(getApplicationContext())) {
            RateUsDialog dialog = new RateUsDialog(this);
            dialog.show();
        }
    }


    /**
     * Going by the code, true animates from the result page back to the main page, and false hides
     * the result at once and resets without animating; every call shown passes true.
     */
    public void setResultVisible(boolean visible) {
        if (!visible) {
            optimizeAllResult.hideResult();
            resetMainPage();
        } else {
            showMainFromResult();
        }

    }

    /**
     * Completion runs only while scanning is true, which the boost button sets after starting the
     * sequence; both the direct path and the clean sequence end here.
     */
    private void tryFinishScan() {
        if (scanning) {
            playCompletionAnimation();
        }
    }

    private void playCompletionAnimation() {
        // The center button fades and shrinks to nothing on both axes over 600 ms after a 300 ms
        // delay.
        ObjectAnimator resultAnim = ObjectAnimator.ofPropertyValuesHolder(centerButtonLayout,
                PropertyValuesHolder.ofFloat("alpha", 1, 0),
                PropertyValuesHolder.ofFloat("scaleX", 1, 0),
                PropertyValuesHolder.ofFloat("scaleY", 1, 0));
        resultAnim.setDuration(600);
        resultAnim.setStartDelay(300);
        resultAnim.start();
        resultAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Fixing the score at 100 makes later idle and restore states show the excellent
                // text, and makes onResume animate from 100.
                targetScore = 100;
                boostText.setText(R.string.optimize_complete);
                optimizeListContainer.stopAnimations();
                mainTitle.setLeftButtonIcon(getResources().getDrawable(R.drawable.ic_back));
                mainTitle.setTitle(R.string.optimize_complete);
                // The back arrow shown on completion returns to the main page through the same
                // animated path as the back key.
                mainTitle.setLeftButtonOnclickListener(new RippleView.RippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        setResultVisible(true);
                    }
                });
                mainTitle.hideRightButton();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The result panel slides in only once the center button has fully disappeared.
                showResultPanel();
            }
        });
    }

    /**
     * Hides the main page and returns every view that was faded or scaled away to alpha 1 and
     * scale 1, so the next visit shows them normally; currentState becomes RESULT here.
     */
    private void showResultState() {
        mainPageLayout.setVisibility(View.GONE);
        mainPageLayout.setAlpha(1);
        optimizeListContainer.setVisibility(View.GONE);
        optimizeListContainer.setAlpha(1);
        centerButtonLayout.setScaleX(1);
        centerButtonLayout.setScaleY(1);
        centerButtonLayout.setAlpha(1);
        optimizeAllResult.setVisibility(View.VISIBLE);
        optimizeListContainer.stopAnimations();
        mainEntryLayout.setVisibility(View.VISIBLE);
        currentState = OptimizeState.RESULT;
    }

    private void showResultPanel() {
        optimizeAllResult.animateIn(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                showResultState();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ads are allowed only once the panel is fully in, and scanning is cleared at the
                // same moment, so clicks resume only then.
                optimizeAllResult.setCanShowAd(true);
                optimizeAllResult.animateIconIn(mainTitle, new RippleView.RippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        showMainFromResult();
                    }
                });
                scanning = false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every tap, including on the entry tiles, is ignored while a boost sequence runs.
        if (scanning) {
            return;
        }
        switch (view.getId()) {
            case R.id.boost_button:
                hideEntryThenShowResult();
                // Set after the call, but hideEntryThenShowResult works only through a 400 ms fade
                // and a 1500 ms delay, so the flag is already true before tryFinishScan reads it.
                scanning = true;
                break;
            case R.id.clean_entry_layout:
                Analytics2.INSTANCE.logEvent("main_page_clean_btn_click");
                Analytics.logEvent("junk_category", "main_page_clean_btn_click");
                JunkFilesScanActivity.start(this);
                break;
            case R.id.boost_entry_layout:
                Analytics2.INSTANCE.logEvent("main_page_bottom_boost_btn_click");
                Analytics.logEvent("boost_category", "main_page_bottom_boost_btn_click");
                Log.d("MainActivity", "onClick: " + PreferenceUtils.getLastBoostTime(getApplicationContext()));
                if (boostService != null) {
                    // A scan is restarted only when the previous one has finished; the callback is
                    // cleared either way, and the boost screen opens even if the service is not
                    // bound yet.
                    if (boostService.isScanFinished()) {
                        boostService.startScan();
                    }
                    boostService.setScanCallback(null);
                }
                BoostScanActivity.start(MainActivity.this, null,null);
                break;
            case R.id.cool_entry_layout:
                Analytics2.INSTANCE.logEvent("main_cool_entry");
                Analytics.logEvent("cool_category", "main_cool_entry");
                Log.d("MainActivity", "onClick: " + PreferenceUtils.getLastBoostTime(getApplicationContext()));
                CoolResultActivity.start(this);
                break;
        }
    }

    private void loadMemoryStatus() {
        StorageInfo storageInfo = new StorageInfo();
        long totalRomSize = storageInfo.getTotalSize();
        long usedRomSize = storageInfo.getUsedSize();
        // The memory percent comes from ProcessKiller; storage is used over total from
        // StorageInfo. If both sizes were 0, the double division gives NaN, which Java's int cast
        // turns into 0.
        memoryPercent = ProcessKiller.getMemoryUsagePercent(getApplicationContext());
        // Share of storage in use, truncated to an int: 24 GB used of 64 GB gives 37.
        storagePercent = (int) (1.0d * usedRomSize / totalRomSize * 100);
        Log.d("MainActivity", "getUseStatus: " + memoryPercent + " ,disk: " + storagePercent);
        CpuTemperature cpuTemperatureConfig = CpuTemperature.getInstance(getApplicationContext());

        // The temperature warning shows only when the CPU counts as overheated and no cooling
        // happened recently; otherwise it is hidden, so a later resume can clear it.
        if (cpuTemperatureConfig.isOverheated(getApplicationContext()) && !PreferenceUtils.isRecentlyCooled(getApplicationContext())) {
            warnTempText.setVisibility(View.VISIBLE);
            warnTempText.setText(cpuTemperatureConfig.getWarningText(getApplicationContext()));
        } else {
            warnTempText.setVisibility(View.GONE);
        }
    }

    /**
     * The percent labels come from the fields, so loadMemoryStatus must run first; storage sizes
     * are read again for the used and total text.
     */
    private void updateStatusTexts() {
        StorageInfo storageInfo = new StorageInfo();
        long totalRomSize = storageInfo.getTotalSize();
        long usedRomSize = storageInfo.getUsedSize();
        String storagePercentString = storagePercent + "%";
        String storageUseString = SizeFormatter.format(usedRomSize) + " / " + SizeFormatter.format(totalRomSize);
        String ramPercentString = memoryPercent + "%";
        String ramUseContent = ProcessKiller.getMemoryUsageText(getApplicationContext());
        storageUseText.setText(storageUseString);
        ramUseText.setText(ramUseContent);
        storagePercentText.setText(storagePercentString);
        ramPercentText.setText(ramPercentString);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        if (boostService != null && boostService.isScanFinished()) {
            // calculateTotalMemory adds onto totalRunningMemory, so the total and the process
            // count are zeroed before a new scan. A scan is restarted only once the previous one
            // has finished, and reports here again after the Boost screen took the callback.
            totalRunningMemory = 0L;
            scanProcessCount = 0;
            boostService.setScanCallback(this);
            boostService.startScan();
        }
        if (AppLockUtils.isPasswordSet(getApplicationContext()) && AppLockUtils.hasAccessPermission(getApplicationContext()) && PreferenceUtils.getBoolean(getApplicationContext(), "app_lock_open_switch", true)) {
            optimizeAllResult.hideAppLock();
        }
        Analytics.logScreen("main_page");
        loadMemoryStatus();
        if (firstResume) {
            firstResume = false;
            updateStatusTexts();
        } else {
            storagePercentText.setText("100%");
            ramPercentText.setText("100%");
            int lastScore = targetScore;
            int newScore = ScoreUtils.computeScore(getApplicationContext(), memoryPercent, storagePercent);
            // The last argument is true only when the score changed; with an unchanged score only
            // the percent labels animate.
            animateScore(lastScore, newScore, 300L, lastScore != newScore);
        }
        // Any exception from activateApp is swallowed, so the resume never fails because of event
        // logging.
        try {
            AppEventsLogger.activateApp(getApplicationContext());
        } catch (Exception e) {
        }
    }

    /**
     * Both animators run a 0 to 1 fraction and interpolate linearly. For example, from 70 to 85
     * the halfway value is 70 - 0.5 * (70 - 85) = 77.5, shown as 77, and the score lasts 15 * 60 +
     * 500 = 1400 ms after its delay.
     */
    private void animateScore(final int fromScore, final int toScore, long delay, boolean animatePercent) {
        ValueAnimator scoreAnimator = ValueAnimator.ofFloat(0, 1);
        scoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                int newValue = (int) (fromScore - (percent * (fromScore - toScore)));
                updateScoreText(newValue);
                memoryProgress.setValue(newValue);
            }
        });
        scoreAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // targetScore changes only at the end, so if another resume runs mid-animation, it
                // starts again from the old value.
                targetScore = toScore;
            }
        });
        final ValueAnimator percentAnimator = ValueAnimator.ofFloat(0, 1);
        percentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                updatePercentTexts((int) (100 - (percent * (100 - memoryPercent))), (int) (100 - (percent * (100 - storagePercent))));
            }
        });
        // The duration follows RAM only: with memoryPercent 62 it is 38 * 30 + 300 = 1440 ms, and
        // storage uses the same span. This animator has no start delay, so the percents begin
        // counting at once.
        percentAnimator.setDuration(Math.abs(100 - memoryPercent) * 30 + 300);
        scoreAnimator.setDuration(Math.abs(fromScore - toScore) * 60 + 500L);
        scoreAnimator.setStartDelay(delay);

        if (animatePercent) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(scoreAnimator, percentAnimator);
            set.start();
        } else {
            percentAnimator.start();
        }
    }

    private void updatePercentTexts(int ramPercent, int storagePercent) {
        storagePercentText.setText(storagePercent + "%");
        ramPercentText.setText(ramPercent + "%");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // junkInfoList is cleared only when it has been set.
        if (junkInfoList != null) {
            junkInfoList.clear();
        }
        AppEventsLogger.deactivateApp(this);
    }

    private enum OptimizeState {
        NORMAL,
        AD,
        RESULT
    }

    /**
     * The short variant turns 362 degrees in 1500 ms and the long one 1802 degrees in 5000 ms. The
     * label pulses while the ring turns, and the circle step starts when the rotation ends: it
     * fills the progress from 0 to targetScore, counts the label down from 100 and fades the ring.
     */
    private void startScanAnimation(long delay) {
        useShortScanAnim = !PreferenceUtils.shouldBoost(getApplicationContext());
        int rotation;
        long rotationTime;
        if (useShortScanAnim) {
            rotation = 362;
            rotationTime = 1500L;
        } else {
            rotation = 360 * 5 + 2;
            rotationTime = 5000L;
        }
        final ObjectAnimator ringAnim = ObjectAnimator.ofFloat(ringImage, "rotation", 0, rotation);
        ringAnim.setInterpolator(new LinearInterpolator());
        ringAnim.setDuration(rotationTime);
        ringAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                boostText.setText(R.string.scanning_phone);
            }
        });
        ObjectAnimator pulseAnim = ObjectAnimator.ofFloat(boostText, "alpha", 1, 0.4f);
        pulseAnim.setRepeatMode(ObjectAnimator.REVERSE);
        // With REVERSE, an odd repeat count gives an even number of passes, so the label ends back
        // at alpha 1. For example, 1500 / 500 = 3 stays 3 (4 passes) and 5000 / 500 = 10 becomes
        // 11 (12 passes).
        pulseAnim.setRepeatCount(computeRepeatCount(rotationTime, 500L)); // make sure the times is odd number
        pulseAnim.setInterpolator(new LinearInterpolator());
        pulseAnim.setDuration(500L);

        ValueAnimator circleAnim = ValueAnimator.ofFloat(0, 1);
        circleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                // With targetScore 80, at fraction 0.5 the ring shows 40 and the label shows 100 -
                // 0.5 * 20 = 90.
                memoryProgress.setValue(targetScore * percent);
                updateScoreText((int) (100 - (percent * (100 - targetScore))));
                ringImage.setAlpha(1 - percent);
            }
        });
        circleAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ringImage.setVisibility(View.GONE);
            }
        });
        circleAnim.setDuration(1000L);

        scanAnimatorSet = new AnimatorSet();
        scanAnimatorSet.play(ringAnim).with(pulseAnim).before(circleAnim);
        // cancel() fires onAnimationCancel and then onAnimationEnd. The flag stops the end branch
        // from also running resetBoostButton, so a cancel snaps to the idle state, while a normal
        // end or end() restores the button with its pulse.
        scanAnimatorSet.addListener(new AnimatorListenerAdapter() {
            boolean cancelled = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("MainActivity", " onScanCancel onAnimationEnd: ---->");
                if (!cancelled) {
                    resetBoostButton();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                boostButton.setOnClickListener(MainActivity.this);
                boostButton.setOnTouchListener(new ScaleTouchListener(MainActivity.this.boostButton));
                showIdleState();
            }
        });
        scanAnimatorSet.setStartDelay(delay);
        scanAnimatorSet.start();
    }

    private int computeRepeatCount(long rotationTime, long pulseTime) {
        //make sure the repeat count is odd number
        int count = (int) (rotationTime / pulseTime);
        // Rounds even counts up by one; odd counts pass through unchanged.
        return count % 2 == 0 ? count + 1 : count;
    }

    /**
     * Snaps the progress, score text and label straight to their final state; it is used when the
     * scan animation is cancelled.
     */
    private void showIdleState() {
        Log.d("MainActivity", "onScanCancel: " + (targetScore));
        memoryProgress.setValue(targetScore);
        memoryProgress.setStartAngle(90);
        memoryProgress.invalidate();
        updateScoreText((targetScore));
        ringImage.setVisibility(View.GONE);
        boostText.setAlpha(1f);
        if (targetScore != 100) {
            boostText.setText(R.string.optimize_all);

        } else {
            boostText.setText(R.string.all_boost_status_excellent);
        }
    }

    /**
     * A score below 100 also gets the pulse, which draws attention to the boost button.
     */
    private void restoreBoostButton() {
        if (targetScore == 100) {
            boostText.setText(R.string.all_boost_status_excellent);
        } else {
            boostText.setText(R.string.optimize_all);
            pulseBoostButton();
        }
    }

    private void pulseBoostButton() {
        // Scale goes 1, 0.95, 1, 1.05, 1 over 600 ms; a repeat count of 2 with REVERSE plays it
        // three times, about 1.8 s after a 1 s delay.
        Keyframe start1 = Keyframe.ofFloat(0, 1.0f);
        Keyframe mid1 = Keyframe.ofFloat(0.25f, 0.95f);
        Keyframe mid2 = Keyframe.ofFloat(0.5f, 1.0f);
        Keyframe mid3 = Keyframe.ofFloat(0.75f, 1.05f);
        Keyframe end1 = Keyframe.ofFloat(1.0f, 1.0f);
        PropertyValuesHolder propertyScaleX = PropertyValuesHolder
                .ofKeyframe(View.SCALE_X, start1, mid1, mid2, mid3, end1);
        PropertyValuesHolder propertyScaleY = PropertyValuesHolder
                .ofKeyframe(View.SCALE_Y, start1, mid1, mid2, mid3, end1);

        ObjectAnimator boostBtnAnimator = ObjectAnimator.ofPropertyValuesHolder(
                boostButton, propertyScaleX, propertyScaleY).setDuration(600L);
        boostBtnAnimator.setInterpolator(new LinearInterpolator());
        boostBtnAnimator.setRepeatMode(ValueAnimator.REVERSE);
        boostBtnAnimator.setRepeatCount(2);
        boostBtnAnimator.setStartDelay(1000);
        boostBtnAnimator.start();
    }

    /**
     * The only places the boost button gets its click and touch listeners are this method and the
     * scan animation's cancel branch.
     */
    private void resetBoostButton() {
        boostButton.setOnClickListener(this);
        boostButton.setOnTouchListener(new ScaleTouchListener(boostButton));
        restoreBoostButton();
    }

    private void cancelScan() {
        // Reached through the handler message; it is the same end() path as a scan cut short by
        // the boost button.
        scanAnimatorSet.end();
    }

    @Override
    public void onBackPressed() {
        // Checks in order: any result state goes back to the main page, a running boost swallows
        // the key, an open settings menu closes, and otherwise the double-press exit applies.
        if (currentState != OptimizeState.NORMAL) {
            Log.d("MainActivity", "onBackPressed: ----->");
            setResultVisible(true);
        } else if (scanning) {
            return;
        } else {
            if (settingMenu.isShown()) {
                settingMenu.setVisibility(View.GONE);
            } else {
                handleBackPress();
            }
        }
    }

    private void handleBackPress() {
        // A second press within the 3 seconds before exitPending is cleared finishes the activity;
        // otherwise a toast asks for another press.
        if (exitPending) {
            finish();
        } else {
            exitPending = true;
            Toast.makeText(this, R.string.exit_toast, Toast.LENGTH_SHORT).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3000);
        }
    }

    /**
     * Adds each process's memory onto totalRunningMemory and derives averageMemory by integer
     * division by 15; for example, a total of 300000 gives 20000.
     */
    private void calculateTotalMemory() {
        if (scanResultList != null && scanResultList.size() != 0) {
            for (AppProcessInfo process : scanResultList) {
                totalRunningMemory += process.memory;
            }

        }
        averageMemory = totalRunningMemory / 15L;
        Log.d("MainActivity", "calculateTotalRunningMemory: " + scanResultList.size());
    }

    /**
     * As soon as the bind completes, the activity registers itself for scan results and starts a
     * scan, which feeds the clean sequence.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d("MainActivity", "onServiceConnected: -->");
            boostService = ((BoostService.LocalBinder) iBinder).getService();
            boostService.setScanCallback(MainActivity.this);
            boostService.startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Unregisters the callback before dropping the reference, so the service stops
            // reporting to this activity.
            boostService.setScanCallback(null);
            boostService = null;
        }
    };

    @Override
    protected void onDestroy() {
        // Ads, the scan animation, result click listeners, the scan callback and app-lock state
        // are released before unbinding. cancel() here takes the animation's cancel branch, and
        // System.exit(0) ends the process after super.onDestroy returns.
        optimizeAllResult.destroyAds();
        if (scanAnimatorSet != null && scanAnimatorSet.isRunning()) {
            scanAnimatorSet.cancel();
        }
        scanAnimatorSet = null;
        optimizeAllResult.clearClickListeners();
        if (boostService != null) {
            boostService.setScanCallback(null);
        }
        if (appLockManager != null) {
            appLockManager.reset();
        }
        unbindService(serviceConnection);
        ResourceManager.getInstance(getApplicationContext()).release();
        super.onDestroy();
        System.exit(0);
    }
}
