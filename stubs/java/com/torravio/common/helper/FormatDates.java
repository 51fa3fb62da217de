// Stand-in for the host framework: date constants and formats.
package com.torravio.common.helper;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import com.torravio.common.ApplicationDates;

public final class FormatDates {

    private static final FormatDates INSTANCE = new FormatDates();

    private FormatDates() {
    }

    public static FormatDates getInstance() {
        return INSTANCE;
    }

    /** The same as ApplicationDates.getDefaultExpiryDate(). */
    public static Date getDefaultExpiryDate() {
        return ApplicationDates.getDefaultExpiryDate();
    }

    /** Formats an elapsed time in milliseconds as HH:mm:ss.SSS. */
    public SimpleDateFormat getTimeCountFormat() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
