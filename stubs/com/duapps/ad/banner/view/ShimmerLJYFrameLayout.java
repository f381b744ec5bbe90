/*
 * Stand-in for the DU Ad Platform SDK, which is not rebuilt here: the frame that plays a shimmer
 * over an ad. A plain FrameLayout: the shimmer itself is not drawn.
 */
package com.duapps.ad.banner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShimmerLJYFrameLayout extends FrameLayout {
    public ShimmerLJYFrameLayout(Context context) {
        super(context);
    }

    public ShimmerLJYFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Would start the shimmer once laid out; the stand-in draws none. */
    public void setAutoStart(boolean autoStart) {
    }
}
