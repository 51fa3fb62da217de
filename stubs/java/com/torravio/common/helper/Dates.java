// Stand-in for the host framework: date arithmetic on a java.sql.Date.
package com.torravio.common.helper;

import java.sql.Date;
import java.util.Calendar;

public class Dates {

    private final Calendar calendar = Calendar.getInstance();

    /**
     * @param date 'yyyy-MM-dd'
     * @param base only B365365 exists, which is plain calendar arithmetic
     */
    public Dates(String date, CalculationBase base) {
        this(Date.valueOf(date.trim()), base);
    }

    public Dates(Date date, CalculationBase base) {
        calendar.setTimeInMillis(date.getTime());
    }

    /** Like Calendar.add(field, amount). */
    public void addField(int field, int amount) {
        calendar.add(field, amount);
    }

    public Date getDate() {
        return new Date(calendar.getTimeInMillis());
    }
}
