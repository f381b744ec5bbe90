package best.phone.cleaner.boost.utils.ad;

import com.duapps.ad.DuNativeAd;

/**
 * Callback of {@link AdLoader#createDuNativeAd}: the DU native ad has loaded. A failed load ends
 * the fallback chain, so it has no callback.
 */
public interface DuAdListener {
    void onNativeAdLoaded(DuNativeAd ad);
}
