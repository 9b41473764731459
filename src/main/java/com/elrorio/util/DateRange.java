package com.elrorio.util;

import java.util.Calendar;
import java.util.Date;

/**
 * A range of dates, both bounds included: the day, month or year that holds a date, in the default
 * time zone.
 */
public class DateRange extends Range {

    public DateRange(Date lowerBound, Date upperBound) {
        super(lowerBound, upperBound);
    }

    public static DateRange getDay(Date date) {
        return of(date, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY);
    }

    public static DateRange getMonth(Date date) {
        return of(date, Calendar.MONTH, Calendar.DAY_OF_MONTH);
    }

    public static DateRange getYear(Date date) {
        return of(date, Calendar.YEAR, Calendar.MONTH);
    }

    /** From the start of the period (the field) that holds the date to the last millisecond before the next. */
    private static DateRange of(Date date, int field, int firstFinerField) {
        Calendar start = DateTools.calendar(date);
        // Coarse to fine: every field from firstFinerField on is set to its minimum, so getMonth
        // turns day 15, 10:30 into day 1, 00:00:00.000.
        int[] finer = {Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND,
                Calendar.MILLISECOND};
        boolean clear = false;
        for (int f : finer) {
            clear |= f == firstFinerField;
            if (clear) {
                start.set(f, start.getActualMinimum(f));
            }
        }
        Calendar end = (Calendar) start.clone();
        // Calendar.add carries over, so December plus one month is January of the next year.
        end.add(field, 1);
        // One millisecond before the next period, so the upper bound still lies inside this one.
        return new DateRange(start.getTime(), new Date(end.getTimeInMillis() - 1));
    }
}
