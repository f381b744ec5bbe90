/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: its settings class.
 * No ad is ever served, so a test device changes nothing.
 */
package com.facebook.ads;

public class AdSettings {
    /** Adds a test device. */
    public static void addTestDevice(String deviceHash) {
    }
}
