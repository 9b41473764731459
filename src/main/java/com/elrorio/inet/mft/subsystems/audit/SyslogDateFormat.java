/*
 * Format-only DateFormat producing syslog-style timestamps such as "Mar  5 09:07:03": English
 * short month, space-padded day, then zero-padded hour, minute and second.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.util.event.AbstractEvent;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class SyslogDateFormat extends DateFormat {

    /**
     * English month names regardless of the default locale, so output does not vary between
     * machines.
     */
    private String[] shortMonths = new DateFormatSymbols(Locale.ENGLISH).getShortMonths();

    public SyslogDateFormat() {
        this.setCalendar(Calendar.getInstance());
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        boolean flag = SyslogSender.debugEnabled;
        this.calendar.setTime(date);
        // Field 2 is Calendar.MONTH, zero-based, so it indexes shortMonths directly; fields 5, 11,
        // 12 and 13 are day of month, hour of day, minute and second.
        toAppendTo.append(this.shortMonths[this.calendar.get(2)]).append(' ');
        this.appendPadded(this.calendar.get(5), ' ', toAppendTo).append(' ');
        this.appendPadded(this.calendar.get(11), '0', toAppendTo).append(':');
        this.appendPadded(this.calendar.get(12), '0', toAppendTo).append(':');
        this.appendPadded(this.calendar.get(13), '0', toAppendTo);
        if (flag) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }

        return toAppendTo;
    }

    private StringBuffer appendPadded(int value, char pad, StringBuffer toAppendTo) {
        // Pads single-digit values with one character: 7 becomes " 7" or "07", while 12 is
        // appended as is.
        if (value < 10) {
            toAppendTo.append(pad);
        }

        return toAppendTo.append(value);
    }

    @Override
    public Date parse(String text, ParsePosition pos) {
        // Parsing is not supported: this returns null and leaves pos untouched.
        return null;
    }
}
