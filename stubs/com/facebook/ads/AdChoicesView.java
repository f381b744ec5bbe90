/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: the "AdChoices"
 * badge of a native ad. It stays empty, as no ad is ever served.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
