package com.mivanix.orbitnow.helpers;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SimpleDateFormat extends java.text.SimpleDateFormat {

    public SimpleDateFormat(String pattern) {
        super(pattern);
    }

    public SimpleDateFormat(String pattern, Locale locale) {
        super(pattern, locale);
    }

    /** Formats in UTC when utc is true, leaving this instance's zone as it is. */
    public String format(Date date, boolean utc) {
        if (!utc) {
            return format(date);
        }
        java.text.SimpleDateFormat copy = (java.text.SimpleDateFormat) clone();
        copy.setTimeZone(TimeZone.getTimeZone("UTC"));
        return copy.format(date);
    }
}
