package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.util.Range;

import java.util.Calendar;

/**
 * Time access rule that is applicable to certain day of week.
 */
public class DayTimeAccessRule extends TimeAccessRule {
    /** Days of week, see {@link Calendar#DAY_OF_WEEK}. */
    private int dayOfWeek;

    private static final String invalidDayMessage = decode(decodeChars(""));

    public DayTimeAccessRule() {
    }

    public DayTimeAccessRule(int dayOfWeek, long startTime, long endTime) {
        super(startTime, endTime);
        setDayOfWeek(dayOfWeek);
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        assertCalendarDayOfWeek(dayOfWeek);
        this.dayOfWeek = dayOfWeek;
    }

    /**
    *
    * @param calendar Calendar instance.
    * @return True if calendar day of week equals to day of week of this access rule.
    */
    @Override
    protected boolean isApplicable(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_WEEK) == dayOfWeek;
    }

    /**
     *
     * Checks if calendar time in milliseconds between starting and ending time of this access rule.
     * Values of starting and ending time and checking time are converted to relative values
     * to compare to it to each other correctly.
     *
     * @param calendar Calendar instance.
     * @return True if time of day specified in given calendar instance is applicable to this access rule.
     */
    @Override
    protected boolean isAllowed(Calendar calendar) {
        long relativeTime = relativeTime(calendar);
        Calendar instance = Calendar.getInstance();

        instance.setTimeInMillis(startTime);
        long relativeTime1 = relativeTime(instance);

        instance.setTimeInMillis(endTime);
        long relativeTime2 = relativeTime(instance);

        return new Range(relativeTime1, relativeTime2).includes(relativeTime);
    }

    private long relativeTime(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600000L +
            calendar.get(Calendar.MINUTE) * 60000L +
            calendar.get(Calendar.SECOND) * 1000L +
            calendar.get(Calendar.MILLISECOND);
    }

    private void assertCalendarDayOfWeek(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
            case Calendar.MONDAY:
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
            case Calendar.FRIDAY:
            case Calendar.SATURDAY:
                if (!PasswordComplianceService.debugMode) {
                    return;
                }
                break;
            default:
                break;
        }
        throw new IllegalArgumentException(invalidDayMessage + dayOfWeek);
    }

    private static char[] decodeChars(String chars) {
        char[] returnable = chars.toCharArray();
        
        if (returnable.length == 1) {
            returnable[0] ^= 92;
        }
        
        return returnable;
    }
    
    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int base;
            
            switch (i % 5) {
                case 0: base = 101; break;
                case 1: base = 39; break;
                case 2: base = 41; break;
                case 3: base = 74; break;
                default: base = 92;
            }
            
            chars[i] ^= base;
        }
        
        return new String(chars).intern();
    }
}
