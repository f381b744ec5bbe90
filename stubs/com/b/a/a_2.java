/*
 * Stand-in for the crash-report kit handed to a.a.a.a.c.a at start, which is not rebuilt here:
 * it does nothing.
 */
package com.b.a;

public class a_2 {
}
