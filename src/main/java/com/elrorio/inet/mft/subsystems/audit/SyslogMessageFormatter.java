package com.elrorio.inet.mft.subsystems.audit;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formatter that builds syslog message strings.
 *
 * <p>The format is {@code <priority>date/time note tag: message} where
 * the tag is taken from the {@link AuditEntry} detail field.</p>
 *
 * @see SyslogSender
 */
class SyslogMessageFormatter {

    private final DateFormat dateFormat;

    /** Creates a formatter using {@link SyslogDateFormat}. */
    public SyslogMessageFormatter() {
        this.dateFormat = new SyslogDateFormat();
    }

    /** Returns a formatted log entry. */
    public String format(AuditEntry entry) {
        String body = entry.getText();
        StringBuffer line = new StringBuffer(body.length());
        appendPriority(entry.getCode(), line);
        appendTimestamp(entry.getCreated(), entry.getNote(), line);
        appendTag(entry.getDetail(), entry.getSequence(), body, line);
        return line.toString();
    }

    /**
     * Appends the priority code enclosed in angle brackets.
     */
    protected StringBuffer appendPriority(int code, StringBuffer line) {
        return line.append('<').append(code).append('>');
    }

    /**
     * Appends a formatted timestamp and optional hostname.
     */
    protected StringBuffer appendTimestamp(Date dt, String note, StringBuffer line) {
        line.append(dateFormat.format(dt)).append(' ');
        if (note != null)
            line.append(note).append(' ');
        return line;
    }

    protected StringBuffer appendTag(String name, Integer sequence, String body, StringBuffer line) {
        if (name != null && name.length() > 0) {
            validateName(name);

            line
                .append(name);
            if (sequence != null)
                    line.append('[').append(sequence).append(']');
                line.append(':').append(' ');
        }

        return line
            .append(body);
    }

    private void validateName(String name)
            {
        boolean verbose = SyslogSender.debugEnabled;
        char[] chars = new char[name.length()];
        name.getChars(0, name.length(), chars, 0);

        for (char c : chars) {
            if (!Character.isLetterOrDigit(c)) {
                throw new IllegalArgumentException("" + name + strings);
            }

            if (verbose) break;
        }
    }
        private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 1;
        }
        return chars;
    }
    private static final String strings = decodeString(toXorChars(""));
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            chars[i] ^= (new int[]{88,86,72,32,1})[i % 5];
        }
        return new String(chars).intern();
    }

}
