/*
 * Shows the result screen after an all-in-one optimisation: a result icon, feature buttons, an
 * app-lock card and one native ad slot. loadFbAd requests a Facebook native ad and falls back to
 * loadDuAd on error; either callback writes into the same ad views and registers them for clicks.
 * animateIconIn and the Facebook callback share animEnded and resultReady, so whichever of the
 * icon animation end or the ad load happens second swaps the title bar's right button to the close
 * icon. animateIn brings the screen in, hideResult or the animator from getHideAnim takes it out,
 * and destroyAds releases the ad objects.
 */
package best.phone.cleaner.boost.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.model.AppJunkEntry;
import best.phone.cleaner.boost.utils.AppIconLoader;
import best.phone.cleaner.boost.utils.ads.AdHandler;
import best.phone.cleaner.boost.utils.ad.AdLoader;
import best.phone.cleaner.boost.utils.ad.DuAdListener;
import best.phone.cleaner.boost.utils.ad.FbAdData;
import best.phone.cleaner.boost.utils.ad.FbAdListener;

import com.bumptech.glide.Glide;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.AdChoicesView;
import com.mopub.nativeads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class MainOptimizeResult extends FrameLayout {
    private LinearLayout adContainer;

    //AD views
    private ImageView adImage;
    private ImageView adIcon;
    private TextView adTitle;
    private TextView adActionText;
    private TextView adBody;

    /**
     * Holds the ad from the latest loadDuAd call; destroyAds releases it.
     */
    private DuNativeAd duAd;
    //FB ads
    private com.facebook.ads.NativeAd fbAd;
    //MoPub ads
    private NativeAd mopubAd;
    private AdHandler adHandler;
    /**
     * Set by animateIconIn and read by both the Facebook load callback and the icon animation's
     * end, whichever runs later.
     */
    private MainTitle titleBar;
    private RippleView.RippleCompleteListener rightButtonListener;
    private ImageView resultIcon;
    /**
     * Built on the first animateIconIn call and reused by later calls.
     */
    private ObjectAnimator iconEntryAnim;
    /**
     * Becomes true when the icon animation ends or is cancelled, since Android calls
     * onAnimationEnd after onAnimationCancel.
     */
    private boolean animEnded;
    /**
     * Set only by a successful Facebook load; the Du path leaves it unchanged.
     */
    private boolean resultReady;
    private LinearLayout adChoiceContainer;
    private TextView openBoostButton, openJunkCleanButton;
    private TextView openCoolerButton;
    private TextView openAppLockButton;
    private LinearLayout guideAppLock;

    private TextView appLockDes;
    private LinearLayout appsLayout;
    private ImageView appOneIcon, appTwoIcon, appThreeIcon, appMoreIcon;
    /**
     * When false, the icon animation's end leaves the title bar button as it is; the Facebook load
     * callback does not read this flag.
     */
    private boolean canShowAd = true;

    public MainOptimizeResult(Context context) {
        super(context);
        initView(context);
    }

    public MainOptimizeResult(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MainOptimizeResult(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating with attachToRoot true returns this view itself, so lookups on view and on this
     * search the same tree. The ad views are bound separately in initAdViews.
     */
    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.include_optimize_all_result, this, true);
        openBoostButton = view.findViewById(R.id.open_func_boost);
        openJunkCleanButton = view.findViewById(R.id.open_func_junk_clean);
        openCoolerButton = view.findViewById(R.id.open_func_cooler);
        openAppLockButton = view.findViewById(R.id.open_app_lock_tv);
        adContainer = view.findViewById(R.id.ad_container_ll);
        resultIcon = findViewById(R.id.optimize_result_icon);
        guideAppLock = view.findViewById(R.id.guide_app_lock);
        appLockDes = view.findViewById(R.id.app_lock_des);
        appsLayout = view.findViewById(R.id.apps_ll);
        appOneIcon = view.findViewById(R.id.app_one);
        appTwoIcon = view.findViewById(R.id.app_two);
        appThreeIcon = view.findViewById(R.id.app_three);
        appMoreIcon = view.findViewById(R.id.app_more);
        initAdViews();
    }

    private void initAdViews() {
        adImage = findViewById(R.id.native_ad_image);
        adIcon = findViewById(R.id.native_ad_icon);
        adTitle = findViewById(R.id.native_ad_title);
        adActionText = findViewById(R.id.native_ad_action_tv);
        adBody = findViewById(R.id.native_ad_body);
        adChoiceContainer = findViewById(R.id.ad_choice);

    }

    /**
     * One listener serves all four buttons; the caller tells them apart by the clicked view.
     */
    public void setOpenClickListener(OnClickListener clickListener) {
        openBoostButton.setOnClickListener(clickListener);
        openJunkCleanButton.setOnClickListener(clickListener);
        openCoolerButton.setOnClickListener(clickListener);
        openAppLockButton.setOnClickListener(clickListener);
    }

    public void clearClickListeners() {
        openBoostButton.setOnClickListener(null);
        openJunkCleanButton.setOnClickListener(null);
        openCoolerButton.setOnClickListener(null);
        openAppLockButton.setOnClickListener(null);
    }

    /**
     * On error this falls back to loadDuAd with the same context, and null data is ignored. The
     * title bar's right button switches to the close icon now if the icon animation has already
     * ended; otherwise the animation's end switches it.
     */
    public void loadFbAd(final Context context) {

        AdLoader.loadFbNativeAd(context,
                AdLoader.getFbPlacementId(context.getApplicationContext()),
                new FbAdListener() {
                    @Override
                    public void onAdLoaded(FbAdData fbAdData) {
                        if (fbAdData == null) {
                            return;
                        }
                        Log.d("MainOptimizeResult", "fb onNativeAdLoaded: --->");
                        // Marked ready before the check below, so that if the icon animation ends
                        // later, its end callback does the swap instead.
                        resultReady = true;
                        // titleBar and rightButtonListener stay null until animateIconIn runs;
                        // until then the swap is left to the animation end.
                        if (animEnded && titleBar != null && rightButtonListener != null) {
                            titleBar.setRightButtonIcon(getResources()
                                    .getDrawable(R.drawable.ad_close_ic));
                            titleBar.setRightButtonOnclickListener(rightButtonListener);
                        }
                        adContainer.setVisibility(VISIBLE);
                        fbAd = fbAdData.nativeAd;
                        String title = fbAdData.title;
                        String coverUrl = fbAdData.coverUrl;
                        String iconUrl = fbAdData.iconUrl;
                        String summary = fbAdData.summary;

                        adActionText.setText(fbAdData.actionText);
                        adTitle.setText(title);
                        adBody.setText(summary);
                        // Glide is given the application context, so these image loads follow the
                        // app's lifetime rather than an activity's.
                        Glide.with(context.getApplicationContext()).load(coverUrl).into(adImage);
                        Glide.with(context.getApplicationContext()).load(iconUrl).into(adIcon);
                        // A later load replaces the choices view built for the earlier ad.
                        adChoiceContainer.removeAllViews();
                        AdChoicesView adChoicesView = new AdChoicesView(context, fbAd, true);
                        adChoiceContainer.addView(adChoicesView);

                        // For this ad only the title, body and action text take clicks; the image
                        // and icon are left out, unlike the Du path.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(adTitle);
                        clickableViews.add(adBody);
                        clickableViews.add(adActionText);
                        fbAd.registerViewForInteraction(adContainer, clickableViews);
                    }

                    @Override
                    public void onAdLoadError() {
                        Log.d("MainOptimizeResult", "onNativeAdLoadError: -->");
                        loadDuAd(context);
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {
                        Log.d("MainOptimizeResult", "onNativeAdClick: -->");
                    }
                });
    }


    /**
     * Creates a Du native ad whose listener binds title, body, action text, image and icon, and
     * then starts the request. Each call replaces the reference kept in duAd.
     */
    public void loadDuAd(final Context context) {
        duAd = AdLoader.createDuNativeAd(context, 136261, new DuAdListener() {
            @Override
            public void onNativeAdLoaded(DuNativeAd ad) {
                // Any exception while reading or binding the ad is caught and printed, so it stops
                // inside this callback; views set before the throw keep their new values.
                try {
                    Log.d("MainOptimizeResult", "onNativeAdLoaded: ");
                    String title = ad.getTitle();
                    String iconUrl = ad.getIconUrl();
                    String imageUrl = ad.getImageUrl();
                    String body = ad.getShortDesc();
                    String ctaText = ad.getCallToAction();

                    adContainer.setVisibility(VISIBLE);
                    adTitle.setText(title);
                    // An empty action text hides the view; a later ad with one shows it again.
                    if (TextUtils.isEmpty(ctaText)) {
                        adActionText.setVisibility(GONE);
                    } else {
                        adActionText.setText(ctaText);
                        adActionText.setVisibility(VISIBLE);
                    }
                    adBody.setText(body);

                    Glide.with(context.getApplicationContext()).load(imageUrl).into(adImage);
                    Glide.with(context.getApplicationContext()).load(iconUrl).into(adIcon);
                    // All five ad views take clicks here.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adTitle);
                    clickableViews.add(adBody);
                    clickableViews.add(adImage);
                    clickableViews.add(adIcon);
                    clickableViews.add(adActionText);
                    ad.registerViewForInteraction(adContainer, clickableViews);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        duAd.load();
    }

    /**
     * Runs the result icon entry: the icon fades in and drops from one icon height above over 300
     * ms, for example from -120 px to 0 for a 120 px icon. The offset is measured when the
     * animator is first built, so the icon should already be laid out then; later calls reuse that
     * value.
     */
    public void animateIconIn(MainTitle titleBar, RippleView
            .RippleCompleteListener rippleCompleteListener) {
        this.titleBar = titleBar;
        this.rightButtonListener = rippleCompleteListener;
        if (iconEntryAnim == null) {
            iconEntryAnim = ObjectAnimator
                    .ofPropertyValuesHolder(resultIcon, PropertyValuesHolder
                                    .ofFloat("alpha", 0, 1),
                            PropertyValuesHolder.ofFloat
                                    ("translationY", -resultIcon.getHeight(), 0));
        }

        // The animator is reused, so the listener of an earlier call is dropped first.
        iconEntryAnim.removeAllListeners();
        iconEntryAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility, alpha and offset are applied at start, so the icon never shows in
                // its final place before the first frame.
                resultIcon.setVisibility(VISIBLE);
                resultIcon.setAlpha(0f);
                resultIcon.setTranslationY(-resultIcon.getHeight());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel, such as the one from hideResult, snaps the icon to its final state;
                // onAnimationEnd still follows and sets animEnded.
                resultIcon.setTranslationY(0f);
                resultIcon.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animEnded = true;
                // With ads disabled the button is left alone, though animEnded is already set.
                if (!canShowAd) {
                    return;
                }
                // The swap happens here only if the Facebook ad has already loaded; otherwise its
                // load callback does it.
                if (resultReady && MainOptimizeResult.this.titleBar != null) {
                    MainOptimizeResult.this.titleBar.setRightButtonIcon(getResources()
                            .getDrawable(R.drawable.ad_close_ic));
                    MainOptimizeResult.this.titleBar.setRightButtonOnclickListener(MainOptimizeResult.this.rightButtonListener);
                }

            }
        });
        iconEntryAnim.setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator());
        iconEntryAnim.start();
    }

    /**
     * Animate this view in.
     *
     * @param listener A listener added to the animator set that animates the view in; may be null.
     */
    public void animateIn(final Animator.AnimatorListener listener) {
        final NestedScrollView view = findViewById(R.id.optimize_all_scroll_view);
        final AppBarLayout resultHead = findViewById(R
                .id.optimize_all_result_head);
        // Integer math multiplies before dividing: a 1920 px tall display gives 3840 / 3 = 1280 px
        // of slide distance.
        final int translateY = getContext().getResources().getDisplayMetrics().heightPixels * 2 / 3;
        ObjectAnimator headAlphaAnim = ObjectAnimator
                .ofFloat(resultHead, "alpha", 0, 1);
        headAlphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                resultHead.setAlpha(0f);
            }
        });
        headAlphaAnim.setDuration(500).setInterpolator(new AccelerateInterpolator(0.8f));
        PropertyValuesHolder alphaHolder = PropertyValuesHolder
                .ofFloat(View.ALPHA, 0f, 1f);
        PropertyValuesHolder translationHolder = PropertyValuesHolder
                .ofFloat(View.TRANSLATION_Y, translateY, 0f);
        ObjectAnimator slideInAnimator = ObjectAnimator.ofPropertyValuesHolder(view, alphaHolder, translationHolder);
        slideInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Start values are applied in the start callback, so the scroll view is
                // transparent and offset from its first frame, just as the header is reset above.
                view.setTranslationY(translateY);
                view.setAlpha(0f);
            }
        });
        slideInAnimator.setDuration(600).setInterpolator(new AccelerateInterpolator());
        // Both animators play together, so the set, and with it the caller's listener, ends after
        // the longer 600 ms slide; the 500 ms header fade finishes first.
        AnimatorSet set = new AnimatorSet();
        if (listener != null) {
            set.addListener(listener);
        }
        set.playTogether(headAlphaAnim, slideInAnimator);
        set.start();
    }

    /**
     * Hides the result at once. The ad container is hidden and its scroll view returned to the
     * top, so the next showing starts there. The icon animation is then stopped and the icon made
     * invisible for the next animateIconIn.
     */
    public void hideResult() {
        adContainer.setVisibility(GONE);
        // Relies on the layout nesting: the ad container's grandparent must be the
        // NestedScrollView, or this cast throws at runtime.
        NestedScrollView scrollView = (NestedScrollView) adContainer.getParent().getParent();
        scrollView.fullScroll(View.FOCUS_UP);
        setVisibility(GONE);
        if (iconEntryAnim != null && iconEntryAnim.isRunning()) {
            iconEntryAnim.cancel();
        }
        resultIcon.setVisibility(INVISIBLE);
    }

    /**
     * Builds, without starting, a 600 ms slide to the right by the view's width; for example, a
     * 1080 px wide view moves from 0 to 1080 px. The caller starts it. The width is read now, so a
     * width of zero at this point gives no movement.
     */
    public ObjectAnimator getHideAnim() {
        ObjectAnimator rightAnim = ObjectAnimator
                .ofFloat(this, TRANSLATION_X, 0, getWidth());
        rightAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Does the same cleanup as hideResult, then clears translationX so the next
                // showing is not offset to the side.
                adContainer.setVisibility(GONE);
                NestedScrollView scrollView = (NestedScrollView) adContainer.getParent()
                        .getParent();
                scrollView.fullScroll(View.FOCUS_UP);
                setVisibility(GONE);
                setTranslationX(0f);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The icon animation is stopped and the icon hidden at start, so it is not still
                // sliding in while the panel leaves.
                if (iconEntryAnim != null && iconEntryAnim.isRunning()) {
                    iconEntryAnim.cancel();
                }
                resultIcon.setVisibility(INVISIBLE);
            }
        });
        rightAnim.setDuration(600);
        return rightAnim;
    }

    /**
     * Releases each ad object that exists, in the order Du, Facebook, handler, MoPub. Any
     * exception is swallowed, and one thrown by an earlier destroy skips the later ones. The
     * references themselves are not cleared.
     */
    public void destroyAds() {
        try {
            if (duAd != null) {
                duAd.destroy();
            }
            if (fbAd != null) {
                fbAd.destroy();
            }
            if (adHandler != null) {
                adHandler.destroy();
            }
            if (mopubAd != null) {
                mopubAd.destroy();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Read only when the icon animation ends, so a change applies from the next end of that
     * animation.
     */
    public void setCanShowAd(boolean canShowAd) {
        this.canShowAd = canShowAd;
    }

    /**
     * Same rules as in CleanResultView: null or empty input gives the generic text and hides the
     * icons, and at most four slots are filled, the fourth always with the "more" image; slots
     * past the list are emptied.
     */
    public void setAppLockData(List<AppJunkEntry> list) {
        guideAppLock.setVisibility(View.VISIBLE);

        if (list == null || list.size() == 0) {
            appLockDes.setText(R.string.guide_open_app_lock_des_two);
            appsLayout.setVisibility(GONE);
        } else {
            String des = getResources()
                    .getString(R.string.guide_open_app_lock_des, list.size() + "");
            appLockDes.setText(Html.fromHtml(des));

            appsLayout.setVisibility(VISIBLE);
            // Slots two to four are cleared, so a shorter list does not keep icons from an earlier
            // call; slot one needs no clearing because a non-empty list always fills it.
            appTwoIcon.setImageDrawable(null);
            appThreeIcon.setImageDrawable(null);
            appMoreIcon.setImageDrawable(null);

            // For five or more entries the loop breaks at index 4. Exactly four entries still show
            // the more image in the last slot, not the fourth app's icon.
            for (int i = 0; i < list.size(); i++) {
                if (i > 3) {
                    break;
                }

                switch (i) {
                    case 0:
                        appOneIcon.setImageDrawable(AppIconLoader.getIcon(list.get(i).label));
                        break;
                    case 1:
                        appTwoIcon.setImageDrawable(AppIconLoader.getIcon(list.get(i).label));
                        break;
                    case 2:
                        appThreeIcon.setImageDrawable(AppIconLoader.getIcon(list.get(i).label));
                        break;
                    case 3:
                        appMoreIcon.setImageResource(R.drawable.app_lock_more_ic);
                        break;
                }
            }
        }
    }

    public void hideAppLock() {
        guideAppLock.setVisibility(GONE);
    }
}
