// Stand-in for the host framework: conversion of query scalars and field values between types.
package com.torravio.common;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.sql.rowset.serial.SerialClob;

public final class BeanManager {

    private BeanManager() {
    }

    /**
     * Converts the value to the type: Integer, Long, BigDecimal, String, java.sql.Date, Timestamp or
     * Clob. Null gives null, blank text gives null for numbers and dates, and a value already of
     * the type is returned as it is. Texts of dates are 'yyyy-MM-dd' or 'yyyy-MM-dd HH:mm:ss[.f]'.
     */
    public static Object convertObject(Object value, Class type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            if (value instanceof Clob) {
                return readClob((Clob) value);
            }
            if (value instanceof byte[]) {
                return new String((byte[]) value, StandardCharsets.UTF_8);
            }
            return value.toString();
        }
        if (type == Integer.class) {
            BigDecimal number = toBigDecimal(value);
            return number == null ? null : Integer.valueOf(number.intValue());
        }
        if (type == Long.class) {
            BigDecimal number = toBigDecimal(value);
            return number == null ? null : Long.valueOf(number.longValue());
        }
        if (type == BigDecimal.class) {
            return toBigDecimal(value);
        }
        if (type == java.sql.Date.class) {
            if (value instanceof java.util.Date) {
                return new java.sql.Date(((java.util.Date) value).getTime());
            }
            String text = value.toString().trim();
            return text.isEmpty() ? null : java.sql.Date.valueOf(text);
        }
        if (type == Timestamp.class) {
            if (value instanceof java.util.Date) {
                return new Timestamp(((java.util.Date) value).getTime());
            }
            String text = value.toString().trim();
            if (text.isEmpty()) {
                return null;
            }
            return text.length() == 10 ? new Timestamp(java.sql.Date.valueOf(text).getTime()) : Timestamp.valueOf(text);
        }
        if (type == Clob.class) {
            String text = value.toString();
            if (Helper.hasSession()) {
                return Helper.getSession().getLobHelper().createClob(text);
            }
            try {
                return new SerialClob(text.toCharArray());
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No se puede convertir " + value.getClass().getName() + " a " + type.getName());
    }

    /** The whole text of the Clob, or null. */
    public static String readClob(Clob clob) {
        if (clob == null) {
            return null;
        }
        try {
            return clob.getSubString(1, (int) clob.length());
        } catch (SQLException e) {
            throw new IllegalStateException("No se pudo leer el Clob", e);
        }
    }

    /** A number from a Number or its text; blank text gives null. */
    private static BigDecimal toBigDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }
}
