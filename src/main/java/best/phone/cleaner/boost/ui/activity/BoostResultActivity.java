/*
 * Shows the result screen that follows a memory boost, or a plain result screen when no freed
 * amount is passed. It plays a color expand animation, then a result animation, then fades that
 * out to show either a native ad beside the result card or a full-screen ad. The memory extra
 * picks the mode. When it is non-zero the screen uses the inline ad views, a background thread
 * kills the passed processes, and an ad may be shown before the result. When it is zero the screen
 * uses the full-screen ad views and waits 2000 ms before the fade. Ad loading runs in parallel
 * with the animations, and the shared flags adLoaded and resultAnimDone let whichever finishes
 * last reveal the close icon.
 */
package best.phone.cleaner.boost.ui.activity;

import io.reactivex.functions.Consumer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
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
import best.phone.cleaner.boost.ui.view.CleanResultView;
import best.phone.cleaner.boost.utils.PreferenceUtils;
import best.phone.cleaner.boost.utils.ad.AdLoader;
import best.phone.cleaner.boost.utils.ad.DuAdListener;
import best.phone.cleaner.boost.utils.ad.FbAdData;
import best.phone.cleaner.boost.utils.ad.FbAdListener;
import best.phone.cleaner.boost.utils.config.AdConfigManager;
import best.phone.cleaner.boost.utils.image.ImageOptions;
import best.phone.cleaner.boost.utils.memory.AppProcessInfo;
import best.phone.cleaner.boost.utils.memory.ProcessKiller;
import best.phone.cleaner.boost.widget.BoostResultAnimView;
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

public class BoostResultActivity extends BaseActivity implements View.OnClickListener, InterstitialAdListener {
   
    private View expandView;
    private BoostResultAnimView resultAnimView;
    /**
     * Value of the "memory" extra, or 0 when it is absent. Zero selects full-screen mode in every
     * branch that tests it: layout lookup, ad placement, binding and result animation.
     */
    private long memory;
    /**
     * Processes handed over by launch. ProcessKillThread kills them and then empties the list.
     */
    List<AppProcessInfo> boostKillList;
    private boolean resultShown = false;
    private FrameLayout mainLayout;

    private TextView adActionText;
    private TextView adTitle;
    private TextView adSummary;
    private ImageView adImage;
    private ImageView adIcon;
    private LinearLayout adChoice;
    private LinearLayout adMainLayout;
    private NativeAd nativeAd;
    private InterstitialAd fbInterstitialAd;
    private DuNativeAd duNativeAd;
    private LinearLayout adWrapper;
    private Thread killThread;
    private AppLockDao appLockManager;
    private CleanResultView noFullResultLayout;
    private String cleanFrom;
    private boolean stopped = false;

    /**
     * Set by either ad network's load callback. showResultView reads it to choose between the
     * full-screen ad and the result card, and to decide whether the close icon appears.
     */
    private boolean adLoaded = false;
    private String adNetwork;

    private View adCloseIcon;
    private RelativeLayout fullAdLayout;
    private LinearLayout adDetailLayout;
    private ImageView fullAdIcon;
    private TextView fullAdTitle;
    private TextView fullAdSummary;
    private ImageView fullCoverImage;
    private TextView fullAdAction;
    private LinearLayout fullAdChoice;
    private ShimmerLJYFrameLayout adOpenLayout;
    /**
     * Set when the fade-out in showResultView ends. An ad that loads after that point shows the
     * close icon itself, because showResultView has already passed its own check.
     */
    private boolean resultAnimDone;
    /**
     * Created only when the config allows placement "b". It stays null otherwise, which is why the
     * show and destroy paths check it first.
     */
    private MoPubInterstitial interstitialAd;


    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass any Context, including the application context.
     */
    public static void launch(Context context, long boostedMemory, List<AppProcessInfo> cleanedInfoList) {
        Intent intent = new Intent(context, BoostResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("clean_from", "from_phone_boost");
        // Extras are attached only for a non-null list and a non-zero amount. A boost that freed
        // 0, or that had no list, opens in full-screen mode with memory defaulting to 0.
        if ((cleanedInfoList != null) && (boostedMemory != 0)) {
            Bundle bd = new Bundle();
            // The cast requires the caller's list to be an ArrayList; any other List
            // implementation throws ClassCastException here.
            bd.putParcelableArrayList("boost_kill_list", (ArrayList<AppProcessInfo>) cleanedInfoList);
            intent.putExtras(bd);
            intent.putExtra("memory", boostedMemory);
        }
        context.startActivity(intent);
    }

    /**
     * Besides returning the layout, this assigns themeColor, which initView reads for the toolbar
     * background.
     */
    @Override
    public int getLayoutId() {
        themeColor = getResources().getColor(R.color.color_main);
        return R.layout.activity_boost_result;
    }

    /**
     * Wires the toolbar and the close icon to finish, and registers this activity as the click
     * listener for the extra buttons in CleanResultView. It then reads the extras, prepares the ad
     * views and starts the ad loads.
     */
    @Override
    public void initView() {
        cleanFrom = getIntent().getStringExtra("clean_from");
        findViewById(R.id.title_tool_bar).setBackgroundDrawable(new ColorDrawable(themeColor));
        findViewById(R.id.title_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        expandView = findViewById(R.id.anim_color_expand_view);
        resultAnimView = findViewById(R.id.result_anim_view);
        resultAnimView.setBoostText(getResources().getString(R.string.free_memory));

        mainLayout = findViewById(R.id.boost_result_main_layout);

        noFullResultLayout = findViewById(R.id.boost_no_full_result_layout);
        noFullResultLayout.setStartExtraListener(this);

        fullScreenAdContainer = findViewById(R.id.full_screen_ad_container);
        adCloseIcon = findViewById(R.id.ad_close_ic);
        adCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // This must run before initAdLayout and loadAd. Both branch on memory, which is still 0
        // until the extras are read, so moving this later would always select the full-screen
        // path.
        readIntentExtras();
        initAdLayout();
        loadAd();
        // showAppLock becomes false only when the access permission is granted, a password is set
        // and the "app_lock_open_switch" preference (default true) is on. In that case the
        // white-list load is skipped.
        boolean showAppLock = true;
        if (AppLockUtils.hasAccessPermission(getApplicationContext()) && AppLockUtils.isPasswordSet(getApplicationContext())
                && PreferenceUtils.getBoolean(getApplicationContext(), "app_lock_open_switch", true)) {
            showAppLock = false;
        }
        if (showAppLock) {
            setupAppLock();
        }

    }

    /**
     * Loads the white list asynchronously. When the Consumer fires, the entries it receives are
     * ignored, and the layout is fed the DAO's locked-app list instead. onDestroy resets the DAO.
     */
    private void setupAppLock() {
        appLockManager = AppLockDao.getInstance(getApplicationContext());
        appLockManager.loadWhiteListApps(new Consumer<List<AppJunkEntry>>() {
            @Override
            public void accept(List<AppJunkEntry> appJunkEntries) throws Exception {
                //update app lock data source
                noFullResultLayout.setAppLockData(appLockManager.getLockedApps());
            }
        });

    }

    /**
     * The whole chain starts here, after initView has run: expand, result animation, fade, and
     * then the result card or the ad.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startExpandAnim();
    }

    /**
     * Only one set of ad view fields is looked up and the other stays null. This is safe only
     * because every bind call is chosen by the same memory test.
     */
    private void initAdLayout() {
        if (memory != 0) {
            initNativeAdViews();
        } else {
            initFullScreenAdViews();
        }
    }

    private void initFullScreenAdViews() {
        fullAdLayout = findViewById(R.id.full_ad_layout);
        adDetailLayout = findViewById(R.id.ad_detail);
        fullAdIcon = findViewById(R.id.full_ad_icon);
        fullAdTitle = findViewById(R.id.full_ad_title);
        fullAdSummary = findViewById(R.id.full_ad_summary);
        fullCoverImage = findViewById(R.id.full_cover_image1);
        fullAdAction = findViewById(R.id.full_ad_action);
        fullAdChoice = findViewById(R.id.full_ad_choice);
        adOpenLayout = findViewById(R.id.ad_open_layout);
    }

    private void initNativeAdViews() {
        Log.d("BoostResultActivity", "initNativeAdViews: --->");
        adWrapper = findViewById(R.id.ad_wrapper);
        adMainLayout = findViewById(R.id.ad_main_ll);
        adImage = findViewById(R.id.ad_iv);
        adIcon = findViewById(R.id.simple_locker_ad_icon);
        adTitle = findViewById(R.id.simple_locker_ad_title);
        adActionText = findViewById(R.id.ad_action_tv);
        adSummary = findViewById(R.id.ad_summary);
        adChoice = findViewById(R.id.ad_choice);
    }

    /**
     * Chooses the network from config. "fb" selects the fb native ad, and any other value,
     * including null or empty, selects Du. A failed fb load falls back to Du inside loadFbAd.
     */
    private void loadAd() {
        adNetwork = AdConfigManager.getInstance(getApplicationContext()).getAdType();
        if (!TextUtils.isEmpty(adNetwork) && "fb".equals(adNetwork)) {
            loadFbAd();
        } else {
            loadDuAd();
        }
        // This interstitial load is independent of the native ad. It can only be displayed from
        // the boost animation's end listener, so in full-screen mode (memory 0) it loads but is
        // never shown.
        if (AdConfigManager.getInstance(this).shouldShow("b")) {
            Log.d("BoostResultActivity", "should show fb InterstitialAd: ");
            showInterstitialAd();
        }
    }

    /**
     * This starts a load only. Display happens later, and only if the ad reports ready by the time
     * the boost animation ends.
     */
    private void showInterstitialAd() {
        loadInterstitialAd();
    }

    /**
     * The listener logs each stage. On show it records placement "b", the same key loadAd checks
     * with shouldShow. Exceptions inside the callbacks are swallowed.
     */
    private void loadInterstitialAd() {
        interstitialAd = new MoPubInterstitial(this, "YOUR_MOPUB_AD_UNIT_ID");
        interstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                Log.d("BoostResultActivity", "onInterstitialLoaded: ");
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                Log.d("BoostResultActivity", "onInterstitialFailed: " + moPubErrorCode);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                Log.d("BoostResultActivity", "onInterstitialShown: ");
                try {
                    AdConfigManager.getInstance(BoostResultActivity.this).recordShown("b");
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                Log.d("BoostResultActivity", "onInterstitialClicked: ");
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                Log.d("BoostResultActivity", "onInterstitialDismissed: ");
                try {
                    // When this ad was shown, the boost animation's end listener did not call
                    // showResultView, so dismissal is what finally reveals the result.
                    showResultView(0);
                } catch (Exception e) {
                }
            }
        });
        interstitialAd.load();
    }

    /**
     * Fills the inline card from the fb ad data and keeps nativeAd so that onDestroy can release
     * it. Only valid in boost mode, where initNativeAdViews populated these fields.
     */
    private void bindFbNativeAd(FbAdData adData) {
        String adTitle = adData.title;
        String adCoverImageUrl = adData.coverUrl;
        String adIconUrl = adData.iconUrl;
        String adSubtitle = adData.summary;
        String adCallToAction = adData.actionText;
        nativeAd = adData.nativeAd;
        adWrapper.setVisibility(View.VISIBLE);
        adMainLayout.setVisibility(View.VISIBLE);
        this.adTitle.setText(adTitle);
        adSummary.setText(adSubtitle);
        // An empty or null call-to-action hides the button instead of showing blank text.
        if (!TextUtils.isEmpty(adCallToAction)) {
            adActionText.setText(adCallToAction);
        } else {
            adActionText.setVisibility(View.GONE);
        }

        Glide.with(getApplicationContext())
                .load(adCoverImageUrl)
                .centerCrop()
                .into(adImage);

        Glide.with(getApplicationContext())
                .load(adIconUrl)
                .centerCrop()
                .into(adIcon);

        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        adChoice.addView(adChoicesView);
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(this.adTitle);
        clickableViews.add(adSummary);
        clickableViews.add(adImage);
        clickableViews.add(adIcon);
        clickableViews.add(adActionText);
        // Five child views (title, summary, image, icon and action) are registered as click
        // targets inside adMainLayout.
        nativeAd.registerViewForInteraction(adMainLayout, clickableViews);
    }

    /**
     * Same card binding for a Du ad. The Du ad object itself is released through the duNativeAd
     * field in onDestroy.
     */
    private void bindDuNativeAd(DuNativeAd duAd) {
        String adTitle = duAd.getTitle();
        String adCoverImageUrl = duAd.getImageUrl();
        String adIconUrl = duAd.getIconUrl();
        String adSubtitle = duAd.getShortDesc();
        String adCallToAction = duAd.getCallToAction();
        adWrapper.setVisibility(View.VISIBLE);
        adMainLayout.setVisibility(View.VISIBLE);
        this.adTitle.setText(adTitle);
        if (!TextUtils.isEmpty(adCallToAction)) {
            adActionText.setText(adCallToAction);
        } else {
            adActionText.setVisibility(View.GONE);
        }
        adSummary.setText(adSubtitle);
        Glide.with(getApplicationContext())
                .load(adCoverImageUrl)
                .centerCrop()
                .into(adImage);

        Glide.with(getApplicationContext())
                .load(adIconUrl)
                .centerCrop()
                .into(adIcon);

        // Unlike the fb path, the whole adMainLayout is registered, so a tap anywhere on the card
        // counts.
        duAd.registerViewForInteraction(adMainLayout);
    }

    /**
     * Binds into the full-screen views without making them visible. showFullScreenAdWithAnimation
     * does that after the fade, and only if adLoaded was already true when the fade ended.
     */
    private void bindFbFullScreenAd(FbAdData adData) {
        String adTitle = adData.title;
        String adCoverImageUrl = adData.coverUrl;
        String adIconUrl = adData.iconUrl;
        String adSubtitle = adData.summary;
        String adCallToAction = adData.actionText;
        Log.d("BoostResultActivity", "showFullScreenFbAd: " + adSubtitle + adTitle);
        nativeAd = adData.nativeAd;
        fullAdTitle.setText(adTitle);
        fullAdSummary.setText(adSubtitle);
        if (!TextUtils.isEmpty(adCallToAction)) {
            fullAdAction.setText(adCallToAction);
        } else {
            fullAdAction.setVisibility(View.GONE);
        }

        Glide.with(getApplicationContext())
                .load(adCoverImageUrl)
                .apply(ImageOptions.defaultOptions())
                .into(fullCoverImage);

        Glide.with(getApplicationContext())
                .load(adIconUrl)
                .transform(new ImageTransform(getApplicationContext()))
                .centerCrop()
                .into(fullAdIcon);

        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        fullAdChoice.addView(adChoicesView);
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(fullAdTitle);
        clickableViews.add(fullAdSummary);
        clickableViews.add(fullAdAction);
        // Only the title, summary and action are clickable inside adDetailLayout; the cover image
        // and icon are not registered. The shimmer on adOpenLayout is then set to auto start.
        nativeAd.registerViewForInteraction(adDetailLayout, clickableViews);
        adOpenLayout.setAutoStart(true);
    }

    /**
     * Full-screen binding for a Du ad. The cover uses the default image options and the icon goes
     * through ImageTransform, matching the fb full-screen path.
     */
    private void bindDuFullScreenAd(DuNativeAd duAd) {
        String adTitle = duAd.getTitle();
        String adCoverImageUrl = duAd.getImageUrl();
        String adIconUrl = duAd.getIconUrl();
        String adSubtitle = duAd.getShortDesc();
        String adCallToAction = duAd.getCallToAction();
        fullAdTitle.setText(adTitle);
        fullAdSummary.setText(adSubtitle);
        if (!TextUtils.isEmpty(adCallToAction)) {
            fullAdAction.setText(adCallToAction);
        } else {
            fullAdAction.setVisibility(View.GONE);
        }

        Glide.with(getApplicationContext())
                .load(adCoverImageUrl)
                .apply(ImageOptions.defaultOptions())
                .into(fullCoverImage);

        Glide.with(getApplicationContext())
                .load(adIconUrl)
                .transform(new ImageTransform(getApplicationContext()))
                .centerCrop()
                .into(fullAdIcon);

        // The entire fullAdLayout is registered as the click target.
        duAd.registerViewForInteraction(fullAdLayout);
        adOpenLayout.setAutoStart(true);
    }

    /**
     * Creates the Du ad through AdLoader and starts the load. This is reached directly for non-fb
     * configs, or as the fallback after an fb load error.
     */
    private void loadDuAd() {
        Log.d("BoostResultActivity", "loadDuAd: --->");
        int adId;
        // Each mode has its own placement id: one for the full-screen layout when memory is 0,
        // another for the inline card.
        if (memory == 0) {
            adId = 136971;
        } else {
            adId = 136263;
        }

        duNativeAd = AdLoader.createDuNativeAd(this, adId, new DuAdListener() {
            @Override
            public void onNativeAdLoaded(DuNativeAd duAd) {
                try {
                    Log.d("BoostResultActivity", "onNativeAdLoaded: ");
                    adLoaded = true;
                    // Example: the ad arrives 300 ms into the animation, so resultAnimDone is
                    // false and the icon stays hidden. When the fade ends, showResultView sees
                    // adLoaded and shows the icon. If the ad arrives after the fade instead, this
                    // branch shows the icon. A bind exception is printed and leaves adLoaded true.
                    if (resultAnimDone) {
                        adCloseIcon.setVisibility(View.VISIBLE);
                    }
                    if (memory != 0) {
                        bindDuNativeAd(duAd);
                    } else {
                        bindDuFullScreenAd(duAd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        duNativeAd.load();
    }

    /**
     * isFullAd passes the same memory test to AdLoader, so the placement matches the layout that
     * initAdLayout prepared.
     */
    private void loadFbAd() {
        Log.d("BoostResultActivity", "loadFbAd: --->");
        boolean isFullAd = (memory == 0);

        AdLoader.loadFbNativeAd(this, AdLoader.getFbPlacementId(getApplicationContext(), isFullAd), new FbAdListener() {
            @Override
            public void onAdLoaded(FbAdData adData) {
                Log.d("BoostResultActivity", "fb onNativeAdLoaded: --->" + adData);
                adLoaded = true;
                if (resultAnimDone) {
                    adCloseIcon.setVisibility(View.VISIBLE);
                }
                if (memory != 0) {
                    bindFbNativeAd(adData);
                } else {
                    bindFbFullScreenAd(adData);
                }
            }

            @Override
            public void onAdLoadError() {
                Log.d("BoostResultActivity", "fb onNativeAdLoadError: --->");
                // Du is the second attempt. Its own callback then sets adLoaded and binds as
                // usual.
                loadDuAd();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
    }

    /**
     * The enter transition is disabled on each resume. The app lock condition is checked again
     * here, so coming back after turning the lock on hides the guide.
     */
    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
        Analytics.logScreen("boost_result_page");
        // Same three-part test as in initView, with the opposite use: here a false value hides the
        // guide.
        boolean showAppLock = true;
        if (AppLockUtils.hasAccessPermission(getApplicationContext()) && AppLockUtils.isPasswordSet(getApplicationContext())
                && PreferenceUtils.getBoolean(getApplicationContext(), "app_lock_open_switch", true)) {
            showAppLock = false;
        }
        if (!showAppLock) {
            noFullResultLayout.hideAppLockGuide();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Plays the zoom-out exit animation whenever the screen pauses.
        overridePendingTransition(0, R.anim.out_pending_zoom_o);
    }

    /**
     * Scales expandView by 20 on both axes over 600 ms with acceleration. The result animation
     * starts in parallel when this one starts.
     */
    private void startExpandAnim() {
        Log.d("BoostResultActivity", "startExpandAnim: ");
        // The factor of 20 lets a small view grow until it covers the screen; when the animation
        // ends, that view is swapped for a plain background.
        PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 20f);
        PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 20f);

        final ObjectAnimator expandAnimator = ObjectAnimator.ofPropertyValuesHolder(expandView, scaleXValuesHolder, scaleYValuesHolder);
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                expandView.setVisibility(View.VISIBLE);
                // Starting the result animation here, rather than at the end, makes the two
                // animations overlap.
                startResultAnim();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                applyThemeColor(getResources().getColor(R.color.color_main));
                ColorDrawable bgColor = new ColorDrawable(getResources().getColor(R.color.color_main));
                // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
                // deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mainLayout.setBackgroundDrawable(bgColor);
                } else {
                    mainLayout.setBackground(bgColor);
                }
                expandView.setVisibility(View.GONE);
            }
        });

        expandAnimator.setInterpolator(new AccelerateInterpolator());
        expandAnimator.setDuration(600);
        expandAnimator.start();
    }

    /**
     * Boost mode plays the freed-amount animation and starts killing processes. Full-screen mode
     * plays a plain animation, then holds it for 2000 ms before the fade.
     */
    private void startResultAnim() {
        if (memory != 0) {
            resultAnimView.startBoostAnim(memory, 500, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (memory != 0) {
                        // Killing runs on its own thread so the animation is not blocked.
                        killThread = new ProcessKillThread();
                        killThread.start();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A ready interstitial takes the place of the result. Its dismissal callback
                    // calls showResultView(0) instead.
                    if (interstitialAd != null && interstitialAd.isReady()) {
                        try {
                            interstitialAd.show();
                        } catch (Exception e) {
                        }
                    } else {
                        showResultView(0);
                    }
                }
            });
        } else {
            // resultAnimView is made visible only when this animation starts.
            resultAnimView.startAnim(400, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    resultAnimView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Example: the animation ends, the view stays opaque for 2000 ms, and then
                    // fades over 400 ms. That gives the full-screen ad about 2.4 s to load before
                    // the choice in showResultView.
                    showResultView(2000);
                }
            });
        }
    }

    /**
     * Looked up in initView in both modes. Only showFullScreenAdWithAnimation makes it visible.
     */
    private LinearLayout fullScreenAdContainer;

    /**
     * The full-screen ad is chosen only if an ad loaded before the fade ended and the screen is in
     * full-screen mode. Example: with memory 0 and no ad yet, the result card is shown. If the ad
     * arrives later, it is bound into the hidden full-screen views and only the close icon
     * appears.
     */
    private void showResultView(long delayTime) {
        Log.d("BoostResultActivity", "showResultView: " + resultShown + stopped);
        // After delayTime the animation view fades to alpha 0 over 400 ms. The result or the
        // full-screen ad then appears in the end listener.
        resultAnimView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resultAnimDone = true;
                // memory == 0 matches the binding, so a loaded ad in this branch was bound into
                // the full-screen views.
                if (adLoaded && memory == 0) {
                    Log.d("BoostResultActivity", "onAnimationEnd: show full ");
                    showFullScreenAdWithAnimation();
                    adCloseIcon.setVisibility(View.VISIBLE);
                } else {
                    Log.d("BoostResultActivity", "showResultView onAnimationEnd: show native");
                    if (adLoaded) {
                        adCloseIcon.setVisibility(View.VISIBLE);
                    }
                    noFullResultLayout.showResult(memory, cleanFrom);
                }
            }
        }).setDuration(400).setStartDelay(delayTime).start();
    }

    /**
     * Sets the container transparent and makes it visible as the 400 ms alpha animation to 1
     * begins.
     */
    private void showFullScreenAdWithAnimation() {
        Log.d("BoostResultActivity", "showResultView showFullScreenAdWithAnimation: ");
        fullScreenAdContainer.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                fullScreenAdContainer.setAlpha(0);
                fullScreenAdContainer.setVisibility(View.VISIBLE);
            }
        }).setDuration(400).start();
    }

    /**
     * Handles the back button and the extra buttons in CleanResultView. Boost and junk clean
     * finish this screen after starting the next one, while cooler, app lock and ignore list leave
     * it on the back stack.
     */
    @Override
    public void onClick(final View v) {
        // Only the ignore-list case fills this intent. The other cases start their screens
        // themselves, so intent stays null for them.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.open_func_cooler:
                Analytics.logEvent("cool_category", "cool_boost");
                CoolResultActivity.start(this);
                break;
            case R.id.open_func_boost:
                // Null arguments restart the boost scan with no preset data. The application
                // context works here because start adds NEW_TASK.
                BoostScanActivity.start(getApplicationContext(), null, null);
                finish();
                Analytics2.INSTANCE.logEvent("no_ad_page_boost_btn_click");
                Analytics.logEvent("boost_category", "no_ad_page_boost_btn_click");
                break;
            case R.id.open_func_junk_clean:
                JunkFilesScanActivity.start(this);
                finish();
                Analytics2.INSTANCE.logEvent("no_ad_page_clean_btn_click");
                Analytics.logEvent("junk_category", "no_ad_page_clean_btn_click");
                break;
            case R.id.open_app_lock_tv:
                Analytics.logEvent("app_locker_category", "boost_result");
                AppLockUtils.openAppLock(getApplicationContext());
                break;
            case R.id.open_func_ignorelist:
                intent = new Intent(this, IgnoreListActivity.class);
                Analytics2.INSTANCE.logEvent("no_ad_page_ignore_btn_click");
                Analytics.logEvent("IGNORE_LIST_CATEGORY", "no_ad_page_ignore_btn_click");
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Missing extras leave the list null and memory 0. An exception while unparceling is printed,
     * and the fields keep whatever values they held before.
     */
    private void readIntentExtras() {
        try {
            // Returns null when the extra was never put, which is the case for every launch where
            // memory was 0.
            boostKillList = getIntent().getParcelableArrayListExtra("boost_kill_list");
            memory = getIntent().getLongExtra("memory", 0);
            cleanFrom = getIntent().getStringExtra("clean_from");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stopped is read only by the log line in showResultView.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        fbInterstitialAd = null;
    }

    /**
     * Clears listeners and animations, then releases every ad object that was created and resets
     * the app lock DAO.
     */
    @Override
    protected void onDestroy() {
        // This drops only the reference; a ProcessKillThread that is already running carries on to
        // the end.
        killThread = null;
        noFullResultLayout.clearClickListeners();
        if (adOpenLayout != null) {
            adOpenLayout.clearAnimation();
        }
        // All releases share one try block, so an exception from one of them skips every release
        // after it.
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            if (duNativeAd != null) {
                duNativeAd.destroy();
            }
            if (fbInterstitialAd != null) {
                fbInterstitialAd.destroy();
            }
            if (appLockManager != null) {
                appLockManager.reset();
            }
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Kills each listed process by name, using the activity as context, off the main thread.
     * Clearing the list afterwards makes any later run return immediately.
     */
    class ProcessKillThread extends Thread {

        @Override
        public void run() {
            // A null or empty list ends the thread at once. This covers a launch made with a list
            // but without a freed amount.
            if (boostKillList == null || boostKillList.size() == 0) return;
            for (AppProcessInfo entry : boostKillList) {
                ProcessKiller.killProcess(entry.processName, BoostResultActivity.this);
            }
            // Runs after the loop, so the list is cleared only once every kill call has returned.
            boostKillList.clear();
        }
    }

    //================================================================
    //=====  Interstitial listener block  =====
    //================================================================
    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // These are the fb InterstitialAd callbacks. They mirror the MoPub listener: record
        // placement "b" on display and reveal the result on dismissal.
        AdConfigManager.getInstance(this).recordShown("b");
    }

    /**
     * Exceptions from showResultView are swallowed, so a failure here leaves the screen as it is.
     */
    @Override
    public void onInterstitialDismissed(Ad ad) {
        try {
            showResultView(0);
        } catch (Exception e) {
        }
    }

    /**
     * Load errors, load success, clicks and impressions need no handling here; only display and
     * dismissal change the screen.
     */
    @Override
    public void onError(Ad ad, AdError error) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

}
