/*
 * Shows the junk clean result screen in one of two modes, chosen by the "memory" extra. With a
 * nonzero value it binds CleanerService, which starts cleaning as soon as it connects, and plays a
 * scan, count-up and bin animation driven by JunkAnimView callbacks; with zero it shows a "clean
 * complete" message and plays only the bin animation. At the same time it loads a native ad (the
 * fb loader when the configured type is "fb", with the DU loader as fallback) into a small card or
 * a full-screen layout, and may load a MoPub interstitial. When the bin animation ends, the
 * interstitial is shown if ready, and its dismissal, or its absence, leads to showResultView. The
 * flags adLoaded and resultShown let the ad callbacks and the result animation finish in either
 * order and still reveal the close icon.
 */
package best.phone.cleaner.boost.ui.activity;

import io.reactivex.functions.Consumer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.analytics.Analytics;
import best.phone.cleaner.boost.analytics.Analytics2;
import best.phone.cleaner.boost.applock.manager.AppLockDao;
import best.phone.cleaner.boost.applock.utils.AppLockUtils;
import best.phone.cleaner.boost.cool.CoolResultActivity;
import best.phone.cleaner.boost.model.AppJunkEntry;
import best.phone.cleaner.boost.service.CleanerService;
import best.phone.cleaner.boost.ui.view.CleanResultView;
import best.phone.cleaner.boost.ui.view.junkprocess.JunkAnimView;
import best.phone.cleaner.boost.utils.CleanUtils;
import best.phone.cleaner.boost.utils.FormattedSize;
import best.phone.cleaner.boost.utils.PreferenceUtils;
import best.phone.cleaner.boost.utils.ad.AdLoader;
import best.phone.cleaner.boost.utils.ad.DuAdListener;
import best.phone.cleaner.boost.utils.ad.FbAdData;
import best.phone.cleaner.boost.utils.ad.FbAdListener;
import best.phone.cleaner.boost.utils.config.AdConfigManager;
import best.phone.cleaner.boost.utils.image.ImageOptions;
import best.phone.cleaner.boost.widget.ImageTransform;

import com.bumptech.glide.Glide;
import com.duapps.ad.banner.view.ShimmerLJYFrameLayout;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the fb InterstitialAdListener: its displayed and dismissed callbacks at the end
 * mirror the MoPub listener in loadInterstitialAd.
 */
public class JunkCleanResultActivity extends BaseActivity implements View.OnClickListener, InterstitialAdListener {
    /**
     * Shimmer frame in the full-screen ad layout; the full-screen binders start it, and onDestroy
     * clears its animation.
     */
    private ShimmerLJYFrameLayout adOpenLayout;
    private boolean animationStarted = false;
    /**
     * DU native ad callback. adLoaded is set first so that showResultView, if it runs later,
     * reveals the close icon itself. If the result already slid in (resultShown), the icon is
     * shown here instead. The memorySize == 0 test picks the same layout that bindAdViews bound.
     */
    private DuAdListener adListener = new DuAdListener() {
        @Override
        public void onNativeAdLoaded(DuNativeAd nativeAd) {
            // Any exception from binding is printed and dropped, so a failed bind leaves the ad
            // views unchanged.
            try {
                Log.d("JunkCleanResultActivity", "onNativeAdLoaded: ");
                adLoaded = true;
                if (resultShown) {
                    closeIcon.setVisibility(View.VISIBLE);
                }
                if (memorySize == 0) {
                    bindNativeAdFull(nativeAd);
                } else {
                    bindNativeAdSmall(nativeAd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * The fb Ad callbacks below are empty; only onInterstitialDisplayed and
     * onInterstitialDismissed take part in the flow.
     */
    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError error) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    private CleanerService cleanerService;
    /**
     * Holds bindService's result, so onDestroy unbinds only after a bind that succeeded; it stays
     * false in the memorySize == 0 mode, where no bind is made.
     */
    private boolean serviceBound;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener is cleared and cleanJunk is started right away. The progress on screen
            // comes from JunkAnimView, not from service callbacks.
            cleanerService = ((CleanerService.LocalBinder) service).getService();
            cleanerService.setListener(null);
            cleanerService.cleanJunk();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cleanerService.setListener(null);
            cleanerService = null;
        }
    };
    /**
     * Read from the "memory" extra, defaulting to 0. Zero selects the completed mode (full-screen
     * ad, no service, no lid or count animation). Nonzero selects the cleaning mode (small ad
     * card, service clean, count-up to this value).
     */
    private long memorySize;
    private LinearLayout toolBar;
    /**
     * Becomes true only when the slide-in in showResultView ends; the ad load callbacks check it
     * to decide whether to show the close icon themselves.
     */
    private boolean resultShown;
    private View closeIcon;
    private TextView cleanTitle;
    /**
     * Set by either ad loader on success. showResultView reads it to choose the full-screen fade
     * and to show the close icon.
     */
    private boolean adLoaded;
    private FrameLayout resultContainer;
    private CleanResultView resultView;
    private LinearLayout processAnimLayout;
    private JunkAnimView progressView;
    private ImageView binImage;
    private ImageView cabImage;
    private JunkAnimView.AnimListener animatorListener;
    private ImageView okImage;
    private TextView junkCleanUnit;
    private TextView junkCleanComplete;
    private LinearLayout adWrapper;
    private LinearLayout adMainLayout;
    /**
     * Main-thread handler for the 300 ms delayed animation start; onDestroy removes its callbacks
     * so that start cannot run after destruction.
     */
    private Handler handler = new Handler();
    private ImageView adImage;
    private TextView adActionText;
    private TextView lockerAdTitle, adSummary;
    private ImageView lockerAdIcon;
    private LinearLayout fullScreenAdContainer;
    private RelativeLayout fullAdLayout;
    private TextView fullAdAction, fullAdTitle, fullAdSummary;
    private ImageView fullAdIcon, fullCoverImage;
    private LinearLayout fullAdChoice;
    private LinearLayout adDetail;
    private LinearLayout adChoiceLayout;
    private String cleanFrom;
    private AppLockDao appLockManager;
    private String adType;
    private NativeAd fbNativeAd;
    private DuNativeAd nativeAd;
    private InterstitialAd fbAd;
    private MoPubInterstitial interstitialAd;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context. The extra is put only when
     * nonzero, and readIntentExtras defaults to 0, so a missing extra and 0 mean the same mode.
     */
    public static void start(Context context, long memory) {
        Log.d("JunkCleanResultActivity", "clean result start: ");
        Intent intent = new Intent(context, JunkCleanResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (memory != 0) {
            intent.putExtra("memory", memory);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        // Also sets the inherited themeColor to the dark progress color, which showResultView
        // later uses as the start color of its background fade.
        themeColor = getResources().getColor(R.color.dark_progress_bg);
        return R.layout.activity_junk_result;
    }

    @Override
    public void initView() {

        Log.d("JunkCleanResultActivity", "initViews: ----------->");
        cleanFrom = getIntent().getStringExtra("clean_from");
        findViewById(R.id.title_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.enter_title_tv);
        title.setText(getString(R.string.page_title_junk_files));
        resultContainer = findViewById(R.id.junk_result_ll);
        resultView = findViewById(R.id.junk_no_full_ad_result);

        // Buttons inside resultView report their clicks to this activity's onClick.
        resultView.setStartExtraListener(this);
        toolBar = findViewById(R.id.title_tool_bar);
        processAnimLayout = findViewById(R.id.junk_process_anim_ll);
        okImage = findViewById(R.id.junk_ok);
        progressView = findViewById(R.id.progress);
        binImage = findViewById(R.id.bin);
        cabImage = findViewById(R.id.cab);
        cleanTitle = findViewById(R.id.junk_clean_title);
        fullScreenAdContainer = findViewById(R.id.full_screen_ad_container);
        junkCleanUnit = findViewById(R.id.junk_clean_unit);
        junkCleanComplete = findViewById(R.id.junk_clean_complete);
        closeIcon = findViewById(R.id.ad_close_ic);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run before bindAdViews and loadAd, because both branch on memorySize.
        readIntentExtras();
        bindAdViews();
        loadAd();
        Runnable startCompleteAnimRunnable = null;
        // Cleaning mode: the lid and count animation runs on scan finish, and the bin animation
        // runs on clean finish, with the lid closing first.
        if (memorySize != 0) {
            animatorListener = new JunkAnimView.AnimListener() {
                @Override
                public void onScanFinished() {
                    //扫描完成 开始 ---清理动画
                    playRotateAndCountAnim();
                }

                @Override
                public void onCleanFinished() {
                    playBinAnimation(true);
                }
            };
            // Set before the posted runnable calls startAnim, so neither callback can be missed.
            progressView.setAnimatorListener(animatorListener);
            // The clean runs in the service while the animation plays.
            serviceBound = bindService(new Intent(this, CleanerService.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);
            startCompleteAnimRunnable = new Runnable() {
                @Override
                public void run() {
                    progressView.startAnim();
                }
            };
        } else {
            //show "Clean completes";
            showCleanCompleteTips();
            // Completed mode: no scan or clean phase runs, so the bin animation starts without the
            // lid closing, since the lid was never opened.
            startCompleteAnimRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("JunkCleanResultActivity", "run: start Clean end Anim");
                    playBinAnimation(false);
                }
            };
        }
        // Both paths end up reading view sizes (playBinAnimation divides by progressView's width
        // and height), so the start is posted for 300 ms rather than run inside initView.
        handler.postDelayed(startCompleteAnimRunnable, 300);
        // True only when usage access is granted, a password is set and the switch is on; the
        // switch counts as on when it was never saved.
        boolean openAppLock = (AppLockUtils.hasAccessPermission(getApplicationContext()) &&
                AppLockUtils.isPasswordSet(getApplicationContext())
                && PreferenceUtils.getBoolean(getApplicationContext(),
                "app_lock_open_switch", true));
        // App lock data is only loaded while the app lock is not fully enabled
        if (openAppLock) {
            return;
        }
        loadAppLockData();

    }

    /**
     * Loads the white list asynchronously. The callback ignores the list it receives and passes
     * the manager's locked apps to resultView. onDestroy resets the manager.
     */
    private void loadAppLockData() {
        appLockManager = AppLockDao.getInstance(getApplicationContext());
        appLockManager.loadWhiteListApps(new Consumer<List<AppJunkEntry>>() {
            @Override
            public void accept(List<AppJunkEntry> list) throws Exception {
                resultView.setAppLockData(appLockManager.getLockedApps());
            }
        });
    }

    private void initInterstitialAd() {
        loadInterstitialAd();
    }

    /**
     * Creates and loads a new interstitial each time it is called. Its shown callback records "j",
     * the same key loadAd passes to shouldShow. Its dismissed callback moves on to the result
     * after 700 ms.
     */
    private void loadInterstitialAd() {
        interstitialAd = new MoPubInterstitial(this, "YOUR_MOPUB_AD_UNIT_ID");
        interstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                Log.d("JunkCleanResultActivity", "onInterstitialLoaded: ");
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                Log.d("JunkCleanResultActivity", "onInterstitialFailed: " + errorCode);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                Log.d("JunkCleanResultActivity", "onInterstitialShown: ");
                try {
                    AdConfigManager.getInstance(JunkCleanResultActivity.this).recordShown("j");
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                Log.d("JunkCleanResultActivity", "onInterstitialClicked: ");
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                Log.d("JunkCleanResultActivity", "onInterstitialDismissed: ");
                try {
                    showResultView(700);
                } catch (Exception e) {
                }
            }
        });
        // Loading is asynchronous; the bin animation's end shows the ad only if isReady returns
        // true by then, otherwise it goes straight to the result.
        interstitialAd.load();
    }

    /**
     * Bound only when memorySize is 0. The small-ad fields then stay null, and the small binders
     * never run in this mode, because every binder choice uses the same memorySize test.
     */
    private void bindFullAdViews() {
        fullAdLayout = findViewById(R.id.full_ad_layout);
        adDetail = findViewById(R.id.ad_detail);
        fullAdIcon = findViewById(R.id.full_ad_icon);
        fullAdTitle = findViewById(R.id.full_ad_title);
        fullAdSummary = findViewById(R.id.full_ad_summary);
        fullCoverImage = findViewById(R.id.full_cover_image1);
        fullAdAction = findViewById(R.id.full_ad_action);
        fullAdChoice = findViewById(R.id.full_ad_choice);
        adOpenLayout = findViewById(R.id.ad_open_layout);
    }

    /**
     * The mode chosen here must match the binder the ad callbacks pick, since each layout's fields
     * are looked up only in its own mode.
     */
    private void bindAdViews() {
        if (memorySize != 0) {
            bindSmallAdViews();
        } else {
            bindFullAdViews();
        }
    }

    /**
     * An adType of "fb" uses the fb loader; null, empty or any other value uses the DU loader. The
     * interstitial is requested separately from the native ad, and only when AdConfigManager
     * allows key "j".
     */
    private void loadAd() {
        adType = AdConfigManager.getInstance(getApplicationContext()).getAdType();
        if (!TextUtils.isEmpty(adType) && "fb".equals(adType)) {
            loadFbAd();
        } else {
            loadNativeAd();
        }
        if (AdConfigManager.getInstance(this).shouldShow("j")) {
            initInterstitialAd();
        }
    }

    /**
     * Fills the full-screen ad layout from the fb data, adds an AdChoicesView to fullAdChoice, and
     * registers adDetail with title, summary and action as its clickable views. It then starts the
     * shimmer.
     */
    private void bindFbFullScreenAd(FbAdData adData) {
        String title = adData.title;
        String iconUrl = adData.iconUrl;
        String coverImageUrl = adData.coverUrl;
        String subTitle = adData.summary;
        String actionText = adData.actionText;
        fbNativeAd = adData.nativeAd;
        fbNativeAd.getAdCoverImage().getUrl();
        Log.d("JunkCleanResultActivity", "showFullScreenFbAd: " + subTitle + title);
        //Title
        fullAdTitle.setText(title);
        //SubTitle
        fullAdSummary.setText(subTitle);
        //ActionText
        if (TextUtils.isEmpty(actionText)) {
            fullAdAction.setVisibility(View.GONE);
        } else {
            fullAdAction.setText(actionText);
        }
        Glide.with(getApplicationContext()).load(iconUrl).apply(ImageOptions.defaultOptions()).into(fullCoverImage);
        Glide.with(getApplicationContext())
                .load(coverImageUrl)
                .transform(new ImageTransform(getApplicationContext()))
                .centerCrop()
                .into(fullAdIcon);

        AdChoicesView nativeAdView = new AdChoicesView(this, fbNativeAd, true);
        fullAdChoice.addView(nativeAdView);
        List<View> clickList = new ArrayList<>();
        clickList.add(fullAdTitle);
        clickList.add(fullAdSummary);
        clickList.add(fullAdAction);
        fbNativeAd.registerViewForInteraction(adDetail, clickList);

        adOpenLayout.setAutoStart(true);
    }

    /**
     * Same as the full-screen fb binder, but for the small card. It first makes the wrapper and
     * main layout visible, and the click list also includes both images.
     */
    private void bindFbSmallAd(FbAdData adData) {
        String title = adData.title;
        String iconUrl = adData.iconUrl;
        String coverImageUrl = adData.coverUrl;
        String subTitle = adData.summary;
        String actionText = adData.actionText;
        fbNativeAd = adData.nativeAd;
        fbNativeAd.getAdCoverImage().getUrl();
        //Visible
        adWrapper.setVisibility(View.VISIBLE);
        adMainLayout.setVisibility(View.VISIBLE);
        //title
        lockerAdTitle.setText(title);
        //SubTitle
        adSummary.setText(subTitle);
        //ActionText
        if (TextUtils.isEmpty(actionText)) {
            adActionText.setVisibility(View.GONE);
        } else {
            adActionText.setText(actionText);
        }
        Glide.with(getApplicationContext())
                .load(iconUrl)
                .centerCrop()
                .into(adImage);
        Glide.with(getApplicationContext())
                .load(coverImageUrl)
                .centerCrop()
                .into(lockerAdIcon);

        //adChoice
        AdChoicesView nativeAdView = new AdChoicesView(this, fbNativeAd, true);
        adChoiceLayout.addView(nativeAdView);
        //Views that respond to clicks
        List<View> clickList = new ArrayList<>();
        clickList.add(lockerAdTitle);
        clickList.add(adSummary);
        clickList.add(adImage);
        clickList.add(lockerAdIcon);
        clickList.add(adActionText);
        fbNativeAd.registerViewForInteraction(adMainLayout, clickList);
    }

    /**
     * Looked up only when memorySize is nonzero; these fields stay null in the full-screen mode.
     */
    private void bindSmallAdViews() {
        adWrapper = findViewById(R.id.ad_wrapper);
        adMainLayout = findViewById(R.id.ad_main_ll);
        adImage = findViewById(R.id.ad_iv);
        lockerAdIcon = findViewById(R.id.simple_locker_ad_icon);
        lockerAdTitle = findViewById(R.id.simple_locker_ad_title);
        adActionText = findViewById(R.id.ad_action_tv);
        adSummary = findViewById(R.id.ad_summary);
        adChoiceLayout = findViewById(R.id.ad_choice);
    }

    /**
     * Replaces the number, unit and tips with the completion text. It is used only in the
     * completed mode, where the count animation that fills cleanTitle never runs.
     */
    private void showCleanCompleteTips() {
        findViewById(R.id.junk_clean_tips).setVisibility(View.GONE);
        junkCleanUnit.setVisibility(View.GONE);
        cleanTitle.setVisibility(View.GONE);
        junkCleanComplete.setVisibility(View.VISIBLE);
        junkCleanComplete.setText(R.string.junk_clean_complete);
    }

    /**
     * Rechecked on each resume, so coming back after finishing app lock setup hides the result
     * view's app lock guide.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logScreen("junk_result_page");
        boolean openAppLock = (AppLockUtils.hasAccessPermission(getApplicationContext()) &&
                AppLockUtils.isPasswordSet(getApplicationContext())
                && PreferenceUtils.getBoolean(getApplicationContext(),
                "app_lock_open_switch", true));
        if (openAppLock) {
            resultView.hideAppLockGuide();
        }
    }

    /**
     * Runs two animations together. The lid (cabImage) swings from 0 to -125 degrees over 1 s,
     * while the cleaned size counts up linearly from 0 to memorySize over 3 s. Example: with
     * memorySize 2000, at process 0.5 the cast gives 1000, which formatSize splits into value and
     * unit text.
     */
    private void playRotateAndCountAnim() {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(cabImage, "rotation", 0.f, -125
        );
        anim1.setDuration(1000);
        anim1.setInterpolator(new LinearInterpolator());

        anim1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Pivot at the left edge and bottom of the lid, so it hinges at its bottom-left
                // corner; this is set at start because the view's height is read then.
                cabImage.setPivotX(0);
                cabImage.setPivotY(cabImage.getHeight());

            }
        });
        ValueAnimator anim2 = ValueAnimator.ofFloat(0, 1);
        anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //update cleanNumber
                float process = (float) animation.getAnimatedValue();
                FormattedSize formattedSize = CleanUtils.formatSize(getApplicationContext(), (long) (process * memorySize));
                cleanTitle.setText(formattedSize.value);
                junkCleanUnit.setText(formattedSize.unit);

            }
        });
        anim2.setInterpolator(new LinearInterpolator());
        anim2.setDuration(3000);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(anim1, anim2);
        animatorSet.start();
    }

    /**
     * Plays up to three steps in sequence. First, when playCabAnimation is true, the lid swings
     * from -125 back to 0. Next, progressView shrinks toward the bin's size while flipping edge-on
     * (rotationX 0 to 90); at that point the bin and lid are hidden and okImage is shown. Last, it
     * flips back from 270 to 360 while scaling to full size, continuing the same turn because 270
     * lies a quarter turn before 360.
     */
    private void playBinAnimation(final boolean playCabAnimation) {
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(cabImage, "rotation", -125f, .0f
        );
        objectAnimator1.setDuration(1000);
        objectAnimator1.setInterpolator(new LinearInterpolator());

        objectAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                cabImage.setPivotX(0);
                cabImage.setPivotY(cabImage.getHeight());

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the lid is closed, its pivot is restored to the center so later transforms
                // are not hinged at the corner.
                cabImage.setPivotX(cabImage.getWidth() / 2);
                cabImage.setPivotY(cabImage.getHeight() / 2);
            }
        });
        // Target scales are computed from sizes at call time. Example: bin width 100 and progress
        // width 400 give scaleX 0.25; progress height 500 and bin y 300 give scaleY (500 - 300) /
        // 500 = 0.4.
        float scaleX = binImage.getWidth() * 1f / progressView.getWidth();
        float scaleY = (progressView.getHeight() - binImage.getY()) * 1f / progressView.getHeight();


        PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleX", 1f, scaleX);
        PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", 1f, scaleY);
        PropertyValuesHolder holder3 = PropertyValuesHolder.ofFloat("rotationX", 0, 90);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(progressView, holder1, holder2, holder3);

        objectAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                binImage.setVisibility(View.INVISIBLE);
                cabImage.setVisibility(View.INVISIBLE);
                okImage.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Pivot Y lies halfway between the lid's top and the bottom of progressView.
                // Example: lid y 250 and height 500 give 250 + 250 / 2 = 375.
                progressView.setPivotY(cabImage.getY() + (progressView.getHeight() - cabImage.getY()) / 2);
                progressView.setPivotX(progressView.getWidth() / 2);
            }
        });

        objectAnimator2.setDuration(700);
        objectAnimator2.setInterpolator(new LinearInterpolator());


        PropertyValuesHolder holder_1 = PropertyValuesHolder.ofFloat("scaleX", scaleX, 1f);
        PropertyValuesHolder holder_2 = PropertyValuesHolder.ofFloat("scaleY", scaleY, 1f);
        PropertyValuesHolder holder_3 = PropertyValuesHolder.ofFloat("rotationX", 270, 360);

        ObjectAnimator objectAnimator3 = ObjectAnimator.ofPropertyValuesHolder(progressView, holder_1, holder_2, holder_3);
        objectAnimator3.setDuration(700);
        objectAnimator3.setInterpolator(new LinearInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        // The lid step is included only after playRotateAndCountAnim opened the lid, meaning in
        // the cleaning mode via onCleanFinished.
        if (playCabAnimation) {
            animatorSet.playSequentially(objectAnimator1, objectAnimator2, objectAnimator3);
        } else {
            animatorSet.playSequentially(objectAnimator2, objectAnimator3);
        }


        // When the whole sequence ends, a ready interstitial is shown, and its dismissal later
        // calls showResultView(700); otherwise the result appears after 700 ms.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (interstitialAd != null && interstitialAd.isReady()) {
                    try {
                        interstitialAd.show();
                    } catch (Exception e) {
                    }
                } else {
                    showResultView(700);
                }
            }
        });
        animatorSet.start();

    }


    /**
     * Fades the progress area out over 400 ms, sets it GONE, and then fades the full-screen ad
     * container in over 400 ms. The container is set to alpha 0 and made visible at the start of
     * its own fade, so it does not appear at full opacity first.
     */
    private void fadeOutTopAndShowResult() {
        processAnimLayout.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                processAnimLayout.setVisibility(View.GONE);
                fullScreenAdContainer.animate().alpha(1f).setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                fullScreenAdContainer.setAlpha(0);
                                fullScreenAdContainer.setVisibility(View.VISIBLE);
                                toolBar.setVisibility(View.VISIBLE);
                            }
                        }
                ).setDuration(400).start();

            }
        }).setDuration(400).start();
    }


    /**
     * The full-screen ad branch ignores delay and starts the fade at once. The other branch waits
     * delay ms, then over 500 ms slides the progress area up by its own height while the result
     * container rises from that height to 0, and the theme color fades. Example: with height 600,
     * at process 0.25 the progress area sits at -150 and the result at 450.
     */
    private void showResultView(long delay) {
        Log.d("JunkCleanResultActivity", "showResultView: " + animationStarted);

        // The full-screen path needs both the completed mode and a loaded ad; the completed mode
        // without an ad falls back to the slide-in with resultView.
        if (memorySize == 0 && adLoaded) {
            // Full screen ad is ready: fade the process layout out and show it
            fadeOutTopAndShowResult();
            closeIcon.setVisibility(View.VISIBLE);
        } else {
            // The height is captured once, before the slide starts, so both translations use the
            // same distance throughout.
            final float height = processAnimLayout.getHeight();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float process = (float) animation.getAnimatedValue();
                    processAnimLayout.setTranslationY(-height * process);
                    resultContainer.setTranslationY((1 - process) * height);
                }

            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    processAnimLayout.setVisibility(View.GONE);
                    resultShown = true;
                    if (adLoaded) {
                        closeIcon.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    toolBar.setVisibility(View.VISIBLE);
                    int colorMain = getResources().getColor(R.color.color_main);
                    toolBar.setBackgroundDrawable(new ColorDrawable(colorMain));
                    // The container is moved down to the full offset before it becomes visible, so
                    // it never appears at its final position before sliding.
                    resultContainer.setTranslationY(height);
                    resultContainer.setVisibility(View.VISIBLE);
                    resultView.setVisibility(View.VISIBLE);
                    // showResult receives memorySize, which is 0 in the completed mode.
                    resultView.showResult(memorySize, "from_junk_clean");
                }
            });

            // Fades from themeColor, the dark progress color set in getLayoutId, to the main page
            // background over 500 ms; applyThemeColor is inherited.
            ValueAnimator bgAnim = ValueAnimator.ofObject(
                    new ArgbEvaluator(),
                    themeColor,
                    getResources().getColor(R.color.main_page_bg)
            );
            bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int color = (int) animation.getAnimatedValue();
                    applyThemeColor(color);
                }
            });
            bgAnim.setDuration(500);
            valueAnimator.setDuration(500);
            AnimatorSet set = new AnimatorSet();
            // The start delay applies to the set, so the color fade and the slide begin together.
            set.setStartDelay(delay);
            set.playTogether(bgAnim, valueAnimator);
            set.start();
        }
    }

    /**
     * Any failure while reading is printed, and memorySize keeps its current value, which is 0 at
     * first.
     */
    private void readIntentExtras() {
        try {
            memorySize = getIntent().getLongExtra("memory", 0);
            cleanFrom = getIntent().getStringExtra("clean_from");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DU version of the small card binder. The image goes to adImage and the icon to lockerAdIcon,
     * and the whole adMainLayout is registered for clicks.
     */
    private void bindNativeAdSmall(DuNativeAd nativeAd) {
        String title = nativeAd.getTitle();
        String imageUrl = nativeAd.getImageUrl();
        String iconUrl = nativeAd.getIconUrl();
        String subTitle = nativeAd.getShortDesc();
        String actionText = nativeAd.getCallToAction();
        //Visible
        adWrapper.setVisibility(View.VISIBLE);
        adMainLayout.setVisibility(View.VISIBLE);
        //title
        lockerAdTitle.setText(title);
        //actionText
        if (TextUtils.isEmpty(actionText)) {
            adActionText.setVisibility(View.GONE);
        } else {
            adActionText.setText(actionText);
        }
        //SubTitle
        adSummary.setText(subTitle);
        Glide.with(getApplicationContext())
                .load(imageUrl)
                .centerCrop()
                .into(adImage);
        Glide.with(getApplicationContext())
                .load(iconUrl)
                .centerCrop()
                .into(lockerAdIcon);
        nativeAd.registerViewForInteraction(adMainLayout);
    }

    /**
     * DU version of the full-screen binder. The whole fullAdLayout is registered for clicks, and
     * the shimmer is started after the views are filled.
     */
    private void bindNativeAdFull(DuNativeAd nativeAd) {
        String title = nativeAd.getTitle();
        String imageUrl = nativeAd.getImageUrl();
        String iconUrl = nativeAd.getIconUrl();
        String subTitle = nativeAd.getShortDesc();
        String actionText = nativeAd.getCallToAction();

        //Title
        fullAdTitle.setText(title);

        //SubTitle
        fullAdSummary.setText(subTitle);

        //ActionText
        if (TextUtils.isEmpty(actionText)) {
            fullAdAction.setVisibility(View.GONE);
        } else {
            fullAdAction.setText(actionText);
        }

        Glide.with(getApplicationContext()).load(imageUrl).centerCrop().into(fullCoverImage);

        Glide.with(getApplicationContext()).load(iconUrl)
                .transform(new ImageTransform(getApplicationContext()))
                .centerCrop().into(fullAdIcon);

        nativeAd.registerViewForInteraction(fullAdLayout);
        adOpenLayout.setAutoStart(true);

    }

    /**
     * The placement id depends on the mode. This is also called from the fb error callback, in
     * which case the new ad replaces the nativeAd field.
     */
    private void loadNativeAd() {
        int posId = memorySize == 0 ? 136972 : 136262;
        nativeAd = AdLoader.createDuNativeAd(this, posId, adListener);
        nativeAd.load();
    }

    /**
     * Requests an fb native ad for the full-screen or small placement, based on the mode. On error
     * it falls back to the DU loader; on success it sets adLoaded and binds with the same mode
     * test as bindAdViews.
     */
    private void loadFbAd() {
        Log.d("JunkCleanResultActivity", "loadFbAd: --->");
        boolean fullScreenAd = memorySize == 0;
        AdLoader.loadFbNativeAd(this, AdLoader.getFbPlacementId(getApplicationContext(), fullScreenAd)
                , new FbAdListener() {
                    @Override
                    public void onAdLoadError() {
                        Log.d("JunkCleanResultActivity", "fb onNativeAdLoadError: --->");
                        //fb加载失败，改为加载 DU 原生广告
                        loadNativeAd();
                    }

                    @Override
                    public void onAdLoaded(FbAdData adData) {
                        Log.d("JunkCleanResultActivity", "fb onNativeAdLoaded: --->" + adData);
                        adLoaded = true;
                        // Covers the case where the result slid in before the ad arrived.
                        if (resultShown) {
                            closeIcon.setVisibility(View.VISIBLE);
                        }

                        if (memorySize != 0) {
                            bindFbSmallAd(adData);
                        } else {
                            bindFbFullScreenAd(adData);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {


                    }
                });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing fbAd here means onDestroy skips its destroy call.
        fbAd = null;
    }

    @Override
    protected void onDestroy() {
        Log.d("JunkCleanResultActivity", "onDestroy: ");
        super.onDestroy();
        // Removing pending callbacks first stops the delayed animation start from running on a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        // Every release is null-checked, because which ads, managers and bindings exist depends on
        // the mode, the ad type and the app lock state.
        try {
            if (adOpenLayout != null) {
                adOpenLayout.clearAnimation();
            }
            if (fbNativeAd != null) {
                fbNativeAd.destroy();
            }
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            if (fbAd != null) {
                fbAd.destroy();
            }
            if (appLockManager != null) {
                appLockManager.reset();
            }
            if (serviceBound) {
                unbindService(serviceConnection);
            }
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Receives clicks from buttons inside resultView. The cooler and app lock actions keep this
     * screen open; boost starts its scan and finishes at once. The ignore list and junk clean
     * cases only set intent, which is started after this screen finishes.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.open_func_cooler: {
                Analytics.logEvent("cool_category", "cool_junk");
                CoolResultActivity.start(this);
                break;
            }
            case R.id.open_app_lock_tv:
                Analytics.logEvent("app_locker_category", "cool_main");
                AppLockUtils.openAppLock(getApplicationContext());
                break;

            case R.id.open_func_boost:
                BoostScanActivity.start(this, null, null);
                finish();

                Analytics2.INSTANCE.logEvent("no_ad_page_boost_btn_click");
                Analytics.logEvent("boost_category", "no_ad_page_boost_btn_click");
                break;
            case R.id.open_func_ignorelist:
                intent = new Intent(this, IgnoreListActivity.class);

                Analytics2.INSTANCE.logEvent("no_ad_page_ignore_btn_click");
                Analytics.logEvent("IGNORE_LIST_CATEGORY", "no_ad_page_ignore_btn_click");
                break;
            case R.id.open_func_junk_clean:
                intent = new Intent(this, JunkFilesScanActivity.class);

                Analytics2.INSTANCE.logEvent("no_ad_page_clean_btn_click");
                Analytics.logEvent("junk_category", "no_ad_page_clean_btn_click");
                break;
            default:
                break;
        }

        if (null != intent) {
            finish();
            startActivity(intent);
        }


    }

    /**
     * Records the same "j" key as the MoPub shown callback.
     */
    @Override
    public void onInterstitialDisplayed(Ad ad) {
        AdConfigManager.getInstance(JunkCleanResultActivity.this).recordShown("j");
    }

    /**
     * Mirrors the MoPub dismissal: the result is shown after 700 ms, and any exception is dropped.
     */
    @Override
    public void onInterstitialDismissed(Ad ad) {
        try {
            showResultView(700);
        } catch (Exception e) {
        }
    }

}
