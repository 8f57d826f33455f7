package com.evdelix.channel_base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Seconds since the epoch as "yyyy-MM-dd HH:mm:ss" in local time.
     */
    public static String dateChange(int seconds) {
        // The 1000L widens to long first. In int, seconds * 1000 overflows past 2147483 seconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000L));
    }

    /**
     * Today as "yyyy-MM-dd", the date part of dateChange.
     */
    public static String nowDay() {
        // Uses the device's time zone. The locale only fixes how the date is written.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis()));
    }

    public static String unixTimeString() {
        // Whole seconds, with the fraction dropped.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
