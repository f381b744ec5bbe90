/*
 * Stand-in for the DU Ad Platform SDK, which is not rebuilt here: a native ad. No ad is ever
 * served: a load answers "no fill" through the listener's error callback, posted on the main
 * looper. The text and image URLs of an ad that never loads are null.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class DuNativeAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DuAdListener listener;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onError(DuNativeAd.this, AdError.NO_FILL);
            }
        }
    };

    public DuNativeAd(Context context, int placementId) {
    }

    /** Sets the listener. */
    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    /** Loads the ad: always no fill. */
    public void load() {
        handler.post(noFill);
    }

    /** Destroys the ad; a pending answer is dropped. */
    public void destroy() {
        handler.removeCallbacks(noFill);
        listener = null;
    }

    /** The title. */
    public String getTitle() {
        return null;
    }

    /** The short description. */
    public String getShortDesc() {
        return null;
    }

    /** The icon URL. */
    public String getIconUrl() {
        return null;
    }

    /** The image URL. */
    public String getImageUrl() {
        return null;
    }

    /** The call-to-action text. */
    public String getCallToAction() {
        return null;
    }

    /** Registers the view that opens the ad. */
    public void registerViewForInteraction(View view) {
    }

    /** Registers the views that open the ad. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
