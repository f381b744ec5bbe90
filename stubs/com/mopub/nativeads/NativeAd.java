/*
 * Stand-in for the MoPub SDK, which is not rebuilt here: a native ad. The callers only keep and
 * destroy it.
 */
package com.mopub.nativeads;

public class NativeAd {
    public void destroy() {
    }
}
