/*
 * Runs the launch screen: it fades in the logo and app name while it tries to fetch a native ad,
 * then either shows that ad or moves on to MainActivity when the fade ends. onCreate starts the ad
 * load before initSdks records the first launch time, so the very first launch never requests an
 * ad. The NativeAd from AdManager is tried first, and a DuNativeAd is tried only if that one
 * fails. The load callbacks only set the fbAdLoaded, adLoaded and adClicked flags, which
 * onAnimationEnd, onResume and onBackPressed read. goToMain is the single exit to MainActivity and
 * runs once however many paths reach it.
 */
package best.phone.cleaner.boost.ui.activity;

import io.fabric.sdk.android.Fabric;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import best.phone.cleaner.boost.MainActivity;
import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.analytics.Analytics;
import best.phone.cleaner.boost.ui.activity.ad.AdManager;
import best.phone.cleaner.boost.utils.PreferenceUtils;
import best.phone.cleaner.boost.utils.SetupHelper;
import best.phone.cleaner.boost.utils.config.AdConfigManager;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

  /**
   * Preference key for the time in milliseconds at which an ad was last picked for display;
   * loadAdIfNeeded measures the one-hour gap from it.
   */
  private static final String SPLASH_AD_KEY = "splash_ad_key";
  private static final String TAG = "SplashActivity";
  private boolean fbAdLoaded;
  private boolean adLoaded;
  private boolean animationDone;
  /**
   * Set on the first goToMain call, so later calls from the close icon, back press or onResume
   * start no second MainActivity.
   */
  private boolean navigated;
  private boolean canSkip;   // true once animation finished and we have an ad to show
  /**
   * Set by the click callback of either ad; onResume then leaves for MainActivity when the user
   * comes back from the ad.
   */
  private boolean adClicked;
  private Handler handler = new Handler();
  DuNativeAd duAd;
  private NativeAd fbNativeAd;
  private View logoView;
  private View appNameView;
  /**
   * Kept so onDestroy can remove its listener and cancel it.
   */
  private AnimatorSet animatorSet;
  private Runnable launchMainRunnable = new Runnable() {
    @Override public void run() {
      Intent mainIntent = new Intent(SplashActivity.this,
          MainActivity.class);
      mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(mainIntent);
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          finish();
        }
      }, 1000L);
    }
  };

  private void setFullscreen() {
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    getWindow()
        .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setFullscreen();
    setContentView(R.layout.activity_splash);
    Analytics.logEvent("splash");

    // Runs before initSdks calls recordFirstLaunch, so on the very first launch no first launch
    // time is stored yet (-1) and no ad is requested.
    loadAdIfNeeded();

    initSdks();

    logoView = findViewById(R.id.logo);
    appNameView = findViewById(R.id.app_name);

    // The close icon on the ad layout leaves for MainActivity at any time.
    findViewById(R.id.ad_close_iv).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        goToMain();
      }
    });
  }

  // Loads an ad only after the first launch and at most once an hour
  private void loadAdIfNeeded() {
    long launchedTime = PreferenceUtils.getFirstLaunchTime(getApplicationContext());
    long lastAdShowTime = PreferenceUtils.getLong(getApplicationContext(), SPLASH_AD_KEY, -1L);
    // Skips when no first launch is stored or an ad was shown within the last 3,600,000 ms. For
    // example, 50 minutes since the last ad gives 3,000,000, which is within the limit, so it
    // skips; 61 minutes gives 3,660,000, so it loads.
    if (launchedTime == -1L || (lastAdShowTime != -1L && System.currentTimeMillis() - lastAdShowTime
        <= 3600000L)) {
    } else {
      loadFacebookAd();
    }
  }

  private void loadFacebookAd() {
    // init must come first, because AdManager.loadAd returns without loading while it holds no
    // context.
    AdManager.getInstance().init(getApplicationContext());
    AdManager.getInstance()
        .loadAd("fbadview", new AdManager.AdManagerCallback() {
          @Override public void onNativeAdLoaded(NativeAd ad) {
            fbAdLoaded = true;
            fbNativeAd = ad;
          }

          // The DuNativeAd is requested only after this failure.
          @Override public void onAdFailed() {
            loadDuAd();
          }

          @Override public void onNativeAdClicked(NativeAd ad) {
            adClicked = true;
          }
        });
  }

  private void bindFbAdView(NativeAd ad) {
    Log.d(TAG, "bindAdView: " + ad);
    // Returns early if there is no ad or the activity is already closing. An exception from a
    // missing view or ad field is caught below and stops the binding at that point.
    if (ad == null || isFinishing()) return;
    try {
      View adface = findViewById(R.id.splash_ad_layout);
      TextView adTitle = findViewById(R.id.native_ad_title);
      TextView adBody = findViewById(R.id.native_ad_summary);
      TextView cta = findViewById(R.id.native_ad_action);
      ImageView adIcon = findViewById(R.id.native_ad_icon);
      MediaView mv = adface.findViewWithTag("native_media_view");
      LinearLayout adChoice = findViewById(R.id.ad_choice_layout);
      AdChoicesView adOptionsView = new AdChoicesView(this, ad, true);
      adChoice.addView(adOptionsView);
      adTitle.setText(ad.getAdTitle());
      adBody.setText(ad.getAdBody());
      cta.setText(ad.getAdCallToAction());
      mv.setNativeAd(ad);
      Glide.with(getApplicationContext())
          .load(ad.getAdIcon().getUrl())
          .into(adIcon);
      adface.setVisibility(View.VISIBLE);
      List<View> viewList = new ArrayList<>();
      viewList.add(cta);
      // Only the call-to-action view is passed, so it alone reacts to taps on this ad.
      ad.registerViewForInteraction(adface, viewList);
      adface.setVisibility(View.VISIBLE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void bindDuAdView(DuNativeAd ad) {
    Log.d(TAG, "bindAdView: " + ad);
    if (ad == null || isFinishing()) return;
    try {
      View adface = findViewById(R.id.splash_ad_layout);
      TextView adTitle = findViewById(R.id.native_ad_title);
      TextView adBody = findViewById(R.id.native_ad_summary);
      TextView cta = findViewById(R.id.native_ad_action);

      ImageView adIcon = findViewById(R.id.native_ad_icon);
      ImageView adImage = findViewById(R.id.ad_image);
      // This ad type shows its picture in ad_image and hides the MediaView that bindFbAdView
      // fills.
      adImage.setVisibility(View.VISIBLE);
      MediaView mv = adface.findViewWithTag("native_media_view");
      adTitle.setText(ad.getTitle());
      adBody.setText(ad.getShortDesc());
      cta.setText(ad.getCallToAction());
      mv.setVisibility(View.GONE);
      Glide.with(getApplicationContext()).load(ad.getIconUrl()).into(adIcon);
      Glide.with(getApplicationContext()).load(ad.getImageUrl()).into(adImage);
      adface.setVisibility(View.VISIBLE);
      List<View> viewList = new ArrayList<>();
      viewList.add(adTitle);
      viewList.add(cta);
      viewList.add(adBody);
      viewList.add(adIcon);
      viewList.add(adImage);
      // Registers on the duAd field, which is the same object onAnimationEnd passes in, so all
      // five views become clickable.
      duAd.registerViewForInteraction(adface, viewList);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void loadDuAd() {
    duAd = new DuNativeAd(this, 149656);
    if (duAd != null) {
      duAd.setMobulaAdListener(new DuAdListener() {
        @Override public void onAdLoaded(DuNativeAd ad) {
          Log.d(TAG, "onAdLoaded : " + ad.getTitle());
          adLoaded = true;
        }

        // Only logs, so adLoaded stays false and the splash goes to MainActivity when the
        // animation ends.
        @Override public void onError(DuNativeAd ad, AdError error) {
          Log.d(TAG, "onError : " + error.getErrorMessage());
        }

        @Override public void onClick(DuNativeAd ad) {
          adClicked = true;
        }
      });
      duAd.load();
    }
  }

  @Override public void onAttachedToWindow() {
    super.onAttachedToWindow();
    startAnimations();
  }

  private void startAnimations() {
    // Logo fade-in
    ObjectAnimator logoFade = ObjectAnimator.ofFloat(logoView, "alpha", 0f, 1f);
    logoFade.setDuration(1200);

    // Text fade-in - starts after logo
    ObjectAnimator textFade = ObjectAnimator.ofFloat(appNameView, "alpha", 0f, 1f);
    textFade.setDuration(800);
    textFade.setStartDelay(80);

    AnimatorSet set = animatorSet = new AnimatorSet();
    set.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // Both views are made visible at alpha 0, so the fades alone reveal them.
        logoView.setVisibility(View.VISIBLE);
        appNameView.setVisibility(View.VISIBLE);
        logoView.setAlpha(0f);
        appNameView.setAlpha(0f);
      }

      @Override public void onAnimationEnd(Animator anim) {
        super.onAnimationEnd(anim);
        animationDone = true;
        // Checked only once, when the fade ends. If no ad has loaded by then, the splash leaves at
        // once and an ad that loads later is never shown.
        if (fbAdLoaded || adLoaded) {
          canSkip = true;
          // Show ad
          if (fbAdLoaded) bindFbAdView(fbNativeAd);
          else if (adLoaded) bindDuAdView(duAd);
          // The time is stored as soon as an ad is picked for display, which starts the one-hour
          // gap that loadAdIfNeeded checks.
          PreferenceUtils.putValue(getApplicationContext(), SPLASH_AD_KEY,
              System.currentTimeMillis());
        } else {
          goToMain();
        }
      }
    });
    // The two fades play one after the other: the text starts at 1200 + 80 ms and the whole run
    // takes 2080 ms. An ad must finish loading within that time to be shown.
    set.playSequentially(logoFade, textFade);
    set.start();
  }

  private void goToMain() {
    if (navigated) return;
    navigated = true;
    // finish removes the splash, so pressing back in MainActivity does not return to it.
    Intent i = new Intent(this, MainActivity.class);
    startActivity(i);
    finish();
  }

  private void initSdks() {
    AdConfigManager.getInstance(getApplicationContext()).init();

    Fabric.with(this, new Crashlytics());

    recordFirstLaunch();

    // Any exception from SetupHelper.setup is swallowed, so startup goes on.
    try {
      SetupHelper.setup(this);
    } catch (Exception ignored) {
    }
  }

  private void recordFirstLaunch() {
    long first = PreferenceUtils.getFirstLaunchTime(getApplicationContext());
    // -1 means no first launch is stored, so the time is written only on the first run.
    if (first == -1) {
      PreferenceUtils.setFirstLaunchTime(getApplicationContext(), System.currentTimeMillis());
    }
  }

  @Override protected void onResume() {
    super.onResume();
    Analytics.logEvent("splash_page");
    // Coming back from a clicked ad goes straight to MainActivity instead of showing the ad again.
    if (adClicked) {
      goToMain();
    }
  }

  @Override protected void onPause() {
    super.onPause();
    // Turns off the transition animation when the screen is left.
    overridePendingTransition(0, 0);
  }

  @Override public void onBackPressed() {
    // Back does nothing until an ad is on screen, both during the fade and when no ad loaded.
    if (canSkip) {
      goToMain();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // AdManager is a process-wide singleton, so its ad and its 30-second timer are released here
    // along with the screen.
    AdManager.getInstance().release();
    if (duAd != null) {
      duAd.destroy();
    }
    // Drops any runnables still queued on this activity's handler.
    handler.removeCallbacksAndMessages(null);
    // A running splash animation of this screen must not end in goToMain once it is gone.
    if (animatorSet != null) {
      animatorSet.removeAllListeners();
      animatorSet.cancel();
    }
  }
}
