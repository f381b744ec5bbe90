package best.phone.cleaner.boost.ui.activity.ad;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton holding one ad at a time. Each loadAd releases and replaces nativeAd, and
 * release clears whatever is current.
 */
public class AdManager {
  private static final AdManager instance = new AdManager();
  private Context appContext;
  private boolean adLoaded;

  public static AdManager getInstance() {
    return instance;
  }

  public void init(Context context) {
    // Keeps only the application context, so the singleton never holds an activity.
    appContext = context.getApplicationContext();
  }

  private Timer timer;
  private NativeAd nativeAd;

  public synchronized void loadAd(String placement, final AdManagerCallback callback) {
    // Does nothing until init has supplied a context; no callback fires in that case.
    if (appContext == null) return;

    Log.d("NativeAdLoader", "loadAd: ");
    // The ad held before and its timeout go first.
    release();
    adLoaded = false;
    nativeAd = new NativeAd(appContext, placement);
    nativeAd.setAdListener(new AdListener() {
      @Override public void onError(Ad ad, AdError error) {
        Log.d("NativeAdLoader", "onError: " + error.getErrorMessage());
        if (callback != null) callback.onAdFailed();
      }

      @Override public void onAdLoaded(Ad ad) {
        adLoaded = true;
        Log.d("NativeAdLoader", "Ad loaded!");
        if (callback != null) callback.onNativeAdLoaded((NativeAd) ad);
      }

      @Override public void onAdClicked(Ad ad) {
        Log.d("NativeAdLoader", "onAdClicked: ");
        if (callback != null) callback.onNativeAdClicked((NativeAd) ad);
      }

      @Override public void onLoggingImpression(Ad ad) {
        Log.d("NativeAdLoader", "onLoggingImpression: ");
      }
    });

    AdSettings.addTestDevice("adu");

    nativeAd.loadAd();
    startTimeout();
  }

  // Releases the ad 30 seconds after loading starts
  public void startTimeout() {
    timer = new Timer();
    TimerTask task = new TimerTask() {
      @Override public void run() {
        release();
      }
    };
    timer.schedule(task, 30000L);
  }

  /**
   * Called by loadAd, the 30 s timer thread and SplashActivity.onDestroy, one at a time. A second
   * call only resets adLoaded, since both fields are nulled.
   */
  public synchronized void release() {
    adLoaded = false;
    if (nativeAd != null) {
      nativeAd.destroy();
      nativeAd = null;
    }
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  public interface AdManagerCallback {
    void onNativeAdLoaded(NativeAd nativeAd);

    void onAdFailed();

    void onNativeAdClicked(NativeAd nativeAd);
  }
}
