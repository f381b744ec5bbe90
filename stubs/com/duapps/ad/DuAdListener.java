/*
 * Stand-in for the DU Ad Platform SDK, which is not rebuilt here: the callbacks of a native ad.
 */
package com.duapps.ad;

public interface DuAdListener {
    /** The ad has loaded. */
    void onAdLoaded(DuNativeAd ad);

    /** The load failed. */
    void onError(DuNativeAd ad, AdError error);

    /** The ad was clicked. */
    void onClick(DuNativeAd ad);
}
