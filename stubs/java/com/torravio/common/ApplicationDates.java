// Stand-in for the host framework: the far-future expiry of current rows and the database clock.
package com.torravio.common;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

public class ApplicationDates {

    /** The fhasta of current rows: 2999-12-31 00:00:00. */
    public static final Timestamp DEFAULT_EXPIRY_TIMESTAMP = Timestamp.valueOf("2999-12-31 00:00:00.0");

    /** The same instant as {@link #DEFAULT_EXPIRY_TIMESTAMP}. */
    public static final Date DEFAULT_EXPIRY_DATE = new Date(DEFAULT_EXPIRY_TIMESTAMP.getTime());

    private static final ApplicationDates INSTANCE = new ApplicationDates();

    private ApplicationDates() {
    }

    public static ApplicationDates getInstance() {
        return INSTANCE;
    }

    public static Timestamp getDefaultExpiryTimestamp() {
        return DEFAULT_EXPIRY_TIMESTAMP;
    }

    public static Date getDefaultExpiryDate() {
        return DEFAULT_EXPIRY_DATE;
    }

    /**
     * The database 'now', read on the thread's session; the JVM clock when no session is bound.
     */
    public static Timestamp getDBTimestamp() {
        if (!Helper.hasSession()) {
            return new Timestamp(System.currentTimeMillis());
        }
        return Helper.getSession().doReturningWork(cn -> {
            try (Statement st = cn.createStatement(); ResultSet rs = st.executeQuery("select current_timestamp")) {
                rs.next();
                return rs.getTimestamp(1);
            }
        });
    }

    /** The database 'now' as a java.sql.Date that keeps the time of day. */
    public static Date getDBDate() {
        return new Date(getDBTimestamp().getTime());
    }

    public Timestamp getDataBaseTimestamp() {
        return getDBTimestamp();
    }

    public Date getDataBaseDate() {
        return getDBDate();
    }
}
