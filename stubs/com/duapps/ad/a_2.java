/*
 * Stand-in for the DU Ad Platform SDK, which is not rebuilt here: the error a failed load
 * reports. The stand-in ads only ever report NO_FILL.
 */
package com.duapps.ad;

public class a_2 {
    public static final a_2 NO_FILL = new a_2(1001, "No fill");

    private final int code;
    private final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error message. */
    public String b() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
