/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: a native ad. No ad
 * is ever served: a load answers "no fill" through the listener's onError, posted on the main
 * looper, so the caller's fallback runs. The text and images of an ad that never loads are null.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onError(NativeAd.this, AdError.NO_FILL);
            }
        }
    };

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads the ad: always no fill. */
    public void loadAd() {
        handler.post(noFill);
    }

    /** Destroys the ad; a pending answer is dropped. */
    public void destroy() {
        handler.removeCallbacks(noFill);
        listener = null;
    }

    /** The icon. */
    public Image getAdIcon() {
        return null;
    }

    /** The title. */
    public String getAdTitle() {
        return null;
    }

    /** The body text. */
    public String getAdBody() {
        return null;
    }

    /** The call-to-action text. */
    public String getAdCallToAction() {
        return null;
    }

    /** The cover image. */
    public Image getAdCoverImage() {
        return null;
    }

    /** Registers the views that open the ad. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    /** An image of the ad. */
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        /** The image URL. */
        public String getUrl() {
            return url;
        }
    }
}
