package com.elrorio.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Fields of a date in the default time zone.
 */
public final class DateTools {

    private DateTools() {
    }

    static Calendar calendar(Date date) {
        Assert.notNull(date);
        // A new calendar per call, in the default time zone and locale, so results depend on the
        // running JVM's settings.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /** The hour of the day, 0 to 23. */
    public static int getHour(Date date) {
        return calendar(date).get(Calendar.HOUR_OF_DAY);
    }

    /** The day of the month, 1 to 31. */
    public static int getDay(Date date) {
        return calendar(date).get(Calendar.DAY_OF_MONTH);
    }

    /** The month of the year, 0 (January) to 11. */
    public static int getMonth(Date date) {
        return calendar(date).get(Calendar.MONTH);
    }
}
