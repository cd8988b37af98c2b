package com.rennolin.bans.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeFormat {

    private TimeFormat() {
    }

    /**
     * An epoch-millis time in the server's time zone, with a {@link SimpleDateFormat} pattern.
     */
    public static String date(long millis, String pattern) {
        // A new formatter each call, as SimpleDateFormat is not thread-safe; it uses the default
        // time zone.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * A readable length such as {@code 1d 2h 5m}: the days, hours, minutes and seconds that
     * are not zero, to the nearest second.
     */
    public static String duration(long millis) {
        // Rounded, as an expiry is set a few milliseconds before the punishment's creation time.
        long seconds = (millis + 500) / 1000;
        StringBuilder text = new StringBuilder();
        // For example 90_061_000 ms rounds to 90_061 s, which reads 1d 1h 1m 1s.
        append(text, seconds / 86_400, "d");
        append(text, seconds / 3600 % 24, "h");
        append(text, seconds / 60 % 60, "m");
        append(text, seconds % 60, "s");
        // Zero or negative lengths append nothing and read 0s.
        return text.isEmpty() ? "0s" : text.toString();
    }

    private static void append(StringBuilder text, long amount, String unit) {
        if (amount > 0) {
            // A space goes only between parts, never in front of the first.
            text.append(text.isEmpty() ? "" : " ").append(amount).append(unit);
        }
    }
}
