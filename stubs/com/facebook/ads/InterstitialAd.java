/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: an interstitial ad.
 * The callers only keep and destroy it.
 */
package com.facebook.ads;

public class InterstitialAd implements Ad {
    /** Destroys the ad. */
    public void destroy() {
    }
}
