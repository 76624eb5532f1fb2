/*
 * Throttles taps across the whole app through one shared timestamp. Every call records its time,
 * so for calls at 0, 800 and 1700 ms, both later calls count as fast.
 */
package com.brivotro.digitization.util;

public class NoDoubleClickUtils {
    private static long lastClickTime;

    /**
     * True when the previous call was less than a second ago.
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean fast = time - lastClickTime < 1000;
        lastClickTime = time;
        return fast;
    }
}
