/*
 * Stand-in for the DU Ad Platform SDK, which is not rebuilt here: the error a failed load
 * reports. The stand-in ads only ever report NO_FILL.
 */
package com.duapps.ad;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error message. */
    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
