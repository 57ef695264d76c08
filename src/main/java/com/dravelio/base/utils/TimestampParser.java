/*
 * Finds the first standalone 14- or 17-digit run in text and parses it in the default time zone,
 * returning epoch milliseconds or null.
 */
package com.dravelio.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TimestampParser {
    /**
     * The lookarounds forbid adjacent digits, so a run of exactly 14 or 17 digits matches while a
     * run of 15, 16 or 18 digits matches nothing.
     */
    public static final Pattern timestampPattern = Pattern.compile("(?<!\\d)(\\d{17}|\\d{14})(?!\\d)");

    public static Long parseTimestamp(String input) {
        String timestamp = null;
        if (input != null) {
            Matcher matcher = timestampPattern.matcher(input);
            if (matcher.find()) {
                timestamp = matcher.group(1);
            }
        }
        if (timestamp == null) {
            return null;
        }

        try {
            String pattern;
            if (timestamp.length() == 17) {
                pattern = "yyyyMMddHHmmssSSS";
            } else if (timestamp.length() == 14) {
                pattern = "yyyyMMddHHmmss";
            } else {
                return null;
            }

            // A new formatter per call, because SimpleDateFormat keeps per-instance parsing state.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over, which ends in ParseException and null.
            format.setLenient(false);
            Date date = format.parse(timestamp);
            return date.getTime();
        } catch (ParseException e) {
            return null;
        }
    }
}
