package best.phone.cleaner.boost.utils.ad;

import android.content.Context;
import android.util.Log;

import best.phone.cleaner.boost.R;

import com.duapps.ad.DuNativeAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * Loads the native ads of the result screens: the Facebook ad first, the DU ad as the fallback
 * the callers start when the Facebook load fails.
 */
public class AdLoader {
    private static final String TAG = "AdLoader";

    /** The Facebook placement of the small native slot. */
    public static String getFbPlacementId(Context context) {
        return getFbPlacementId(context, false);
    }

    /** The Facebook placement of the full-screen slot or of the small native slot. */
    public static String getFbPlacementId(Context context, boolean fullScreen) {
        return context.getString(fullScreen ? R.string.fb_placement_full_screen : R.string.fb_placement_native);
    }

    /**
     * Loads a Facebook native ad and hands its parts to the listener, or reports the error.
     */
    public static void loadFbNativeAd(Context context, String placementId, final FbAdListener listener) {
        final NativeAd nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.d(TAG, "fb onError: " + error.getErrorMessage());
                listener.onAdLoadError();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                FbAdData adData = new FbAdData();
                adData.title = nativeAd.getAdTitle();
                adData.iconUrl = nativeAd.getAdIcon().getUrl();
                adData.coverUrl = nativeAd.getAdCoverImage().getUrl();
                adData.summary = nativeAd.getAdBody();
                adData.actionText = nativeAd.getAdCallToAction();
                adData.nativeAd = nativeAd;
                listener.onAdLoaded(adData);
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked(ad);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Creates a DU native ad whose load reports to the listener. The caller starts the load with
     * {@code load()} and destroys the ad with {@code destroy()}.
     */
    public static DuNativeAd createDuNativeAd(Context context, int placementId, final DuAdListener listener) {
        DuNativeAd duAd = new DuNativeAd(context, placementId);
        duAd.setMobulaAdListener(new com.duapps.ad.DuAdListener() {
            @Override
            public void onAdLoaded(DuNativeAd ad) {
                listener.onNativeAdLoaded(ad);
            }

            @Override
            public void onError(DuNativeAd ad, com.duapps.ad.AdError error) {
                Log.d(TAG, "du onError: " + error.getErrorMessage());
            }

            @Override
            public void onClick(DuNativeAd ad) {
                Log.d(TAG, "du onAdClicked");
            }
        });
        return duAd;
    }
}
