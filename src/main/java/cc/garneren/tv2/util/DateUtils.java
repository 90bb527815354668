/*
 * Formats a point in time as local "yyyy-MM-dd HH:mm:ss" text.
 */
package cc.garneren.tv2.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    public static String getYmdhms() {
        return getYmdhms(System.currentTimeMillis());
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String getYmdhms(long millis) {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
