/*
 * Stand-in for the DU Ad Platform SDK, which is not rebuilt here: the callbacks of a native ad.
 */
package com.duapps.ad;

public interface c_2 {
    /** The ad has loaded. */
    void a(f ad);

    /** The load failed. */
    void a(f ad, a_2 error);

    /** The ad was clicked. */
    void b(f ad);
}
