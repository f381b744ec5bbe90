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

public class f {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private c_2 listener;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.a(f.this, a_2.NO_FILL);
            }
        }
    };

    public f(Context context, int placementId) {
    }

    /** Sets the listener. */
    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** Loads the ad: always no fill. */
    public void c() {
        handler.post(noFill);
    }

    /** Destroys the ad; a pending answer is dropped. */
    public void d() {
        handler.removeCallbacks(noFill);
        listener = null;
    }

    /** The title. */
    public String e() {
        return null;
    }

    /** The short description. */
    public String f() {
        return null;
    }

    /** The icon URL. */
    public String g() {
        return null;
    }

    /** The image URL. */
    public String h() {
        return null;
    }

    /** The call-to-action text. */
    public String i() {
        return null;
    }

    /** Registers the view that opens the ad. */
    public void a(View view) {
    }

    /** Registers the views that open the ad. */
    public void a(View view, List<View> clickableViews) {
    }
}
