/*
 * Stores the application context taken from whatever context init receives, so the static field
 * never holds the screen passed in.
 */
package com.brivotro.digitization.util;

import android.content.Context;

public class CommonUtil {
    private static Context context;

    /**
     * Keeps the application context for the code that needs one.
     */
    public static void init(Context context) {
        CommonUtil.context = context.getApplicationContext();
    }
}
