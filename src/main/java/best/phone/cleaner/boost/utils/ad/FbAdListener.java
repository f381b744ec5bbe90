package best.phone.cleaner.boost.utils.ad;

import com.facebook.ads.Ad;

/**
 * Callbacks of {@link AdLoader#loadFbNativeAd}.
 */
public interface FbAdListener {
    void onAdLoaded(FbAdData adData);

    /** The load failed; callers fall back to the DU ad. */
    void onAdLoadError();

    void onAdClicked(Ad ad);
}
