/*
 * Converts between epoch time and text in the device's default time zone and locale. Each call
 * builds its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.brivotro.digitization.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RL_TimeUtil {

    public static String getDateTimeFromMillisecondss(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The seconds of a "yyyy-MM-dd" date; 0 for empty text.
     */
    public static long timeStrToSecond(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        try {
            // The date is parsed at local midnight and the milliseconds are divided down to whole
            // seconds. Text with extra characters after a valid date still parses its leading date
            // part, and text that cannot be parsed yields 0, the same as empty text.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }
}
