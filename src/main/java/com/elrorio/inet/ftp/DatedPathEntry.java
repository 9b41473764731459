/*
 * An immutable reply that holds a non-null date and a validated path; DatedEntryFormat creates it
 * in read and serializes it in write. formatDate picks between two patterns depending on whether
 * the timestamp falls exactly on a whole second. getParametersString joins that formatted date and
 * the path, each preceded by a fixed prefix. accept casts the handler to DatedEntryHandler, so any
 * other handler type causes a ClassCastException.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DatedPathEntry extends BaseReply {
    /**
     * formatDate uses this pattern when getTime() is an exact multiple of 1000.
     */
    public static final String SECONDS_FORMAT = decode(toChars(""));
    /**
     * formatDate uses this pattern when the timestamp has a millisecond remainder.
     */
    public static final String MILLIS_FORMAT = decode(toChars(""));

    /**
     * Index 0 is the reply name. Index 1 is placed before the date and index 2 before the path in
     * getParametersString.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    private final Date date;

    private final String path;

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        int length = chars.length;
        // buffer is the caller's array, so decoding modifies it in place.
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            char[] target = buffer;
            int index = i;
            switch (i % 5) {
                case 0:
                    target[index] = (char) (target[index] ^ '5');
                    break;
                case 1:
                    target[index] = (char) (target[index] ^ 'U');
                    break;
                case 2:
                    target[index] = (char) (target[index] ^ 19);
                    break;
                case 3:
                    target[index] = (char) (target[index] ^ 12);
                    break;
                default:
                    target[index] = (char) (target[index] ^ '^');
                    break;
            }
        }
        return new String(buffer).intern();
    }

    public DatedPathEntry(ConnectionContext connectionContext, Date date, String path) {
        super(connectionContext);
        // A null date or a path that Assert.isValidString rejects stops construction, so every
        // instance holds usable values.
        Assert.notNull(date);
        this.date = date;
        Assert.isValidString(path);
        this.path = path;
    }

    public Date getDate() {
        return this.date;
    }

    public String formatDate() {
        // For example, getTime() 5000 gives 5000 % 1000 == 0 and selects SECONDS_FORMAT, while
        // 5250 leaves 250 and selects MILLIS_FORMAT. A timestamp before the epoch with a
        // fractional second leaves a negative remainder, which is still non-zero, so it also
        // selects MILLIS_FORMAT.
        SimpleDateFormat simpleDateFormat = this.date.getTime() % 1000 == 0 ? new SimpleDateFormat(SECONDS_FORMAT) : new SimpleDateFormat(MILLIS_FORMAT);
        return simpleDateFormat.format(this.date);
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The date here comes from formatDate, so it follows the same pattern choice as the wire
        // form.
        return strings[1] + formatDate() + strings[2] + this.path;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DatedEntryHandler) eventHandler).visit(this);
    }

    private static char[] toChars(String text) {
        char[] charArray = text.toCharArray();
        if (charArray.length == 1) {
            // For a single character, this pre-XOR uses the same key as decode's default branch.
            charArray[0] = (char) (charArray[0] ^ '^');
        }
        return charArray;
    }
}
