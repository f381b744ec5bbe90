/*
 * Stand-in for the MoPub SDK, which is not rebuilt here: the reason a load failed. The stand-in
 * interstitial only ever reports NETWORK_NO_FILL.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_NO_FILL
}
