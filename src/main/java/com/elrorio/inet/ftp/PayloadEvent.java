/*
 * A reply holding a non-null date and a text checked by Assert.isValidString. getParametersString
 * renders the date through formatDate between two fixed strings and then appends the text, and
 * accept hands the event to a PayloadHandler. The two public patterns and the name come from
 * strings set once in the static initializer.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class PayloadEvent extends BaseReply {

    public static final String shortDateFormat;
    public static final String longDateFormat;

    private final Date date;
    private final String text;

    private static final String[] strings;
    static {
        shortDateFormat = decodeString(decodeChars(""));
        longDateFormat = decodeString(decodeChars(""));

        strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        };
    }

    /**
     * The Date reference is stored as given and getDate returns that same object, so a caller that
     * mutates it also changes the event.
     */
    public PayloadEvent(ConnectionContext context, Date date, String text) {
        super(context);

        Assert.notNull(date);
        this.date = date;

        Assert.isValidString(text);
        this.text = text;
    }

    public Date getDate() {
        return date;
    }

    public String formatDate() {
        DateFormat format;
        // A time of 3000 ms uses shortDateFormat and 3250 ms uses longDateFormat; a new
        // SimpleDateFormat on each call keeps instances unshared.
        if (date.getTime() % 1000 == 0) {
            format = new SimpleDateFormat(shortDateFormat);
        } else {
            format = new SimpleDateFormat(longDateFormat);
        }

        return format.format(date);
    }

    public String getText() {
        return text;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // No separators are added here, so any spacing must already be part of strings[0] and
        // strings[1].
        return strings[0] + formatDate() + strings[1] + text;
    }

    /**
     * A handler that is not a PayloadHandler causes a ClassCastException here.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((PayloadHandler) handler).handlePayload(this);
    }

    private static char[] decodeChars(String input) {
        char[] result = input.toCharArray();
        // Only a one-character input is changed, by a single XOR.
        if (result.length == 1) result[0] ^= 89;

        return result;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] input) {
        int i, len = input.length;
        // The key is chosen by the index modulo 5, and the result is interned.
        for (i = 0; i < len; i++) {
            int key;
            switch (i % 5) {

                case 0:
                    key = 37;
                    break;

                case 1:
                    key = 17;
                    break;

                case 2:
                    key = 46;
                    break;

                case 3:
                    key = 33;
                    break;

                default:
                    key = 89;
                    break;

            }
            input[i] = (char)(input[i] ^ key);
        }
        return (new String(input)).intern();
    }
}
