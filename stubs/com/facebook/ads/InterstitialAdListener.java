/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: the callbacks of an
 * interstitial ad.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
