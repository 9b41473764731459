/*
 * A reply that holds a validated path and an optional date. A null date is allowed, and formatDate
 * returns null for it. When a date is present, formatDate picks the whole-second or the
 * millisecond pattern according to the timestamp's remainder modulo 1000. accept casts the handler
 * to TimestampedMessageHandler, so any other handler type causes a ClassCastException.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class PathDateEntry extends BaseReply {
    /**
     * formatDate uses this pattern when getTime() % 1000 is 0.
     */
    public static final String SECONDS_FORMAT = decode(toChars(""));
    public static final String MILLIS_FORMAT = decode(toChars(""));

    /**
     * Index 2 is the reply name. In getParametersString, index 1 comes before the path and index 0
     * before the date.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    private final String path;

    private final Date date;

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        int length = chars.length;
        // buffer aliases chars, so decoding mutates the input array.
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            char[] target = buffer;
            int index = i;
            switch (i % 5) {
                case 0:
                    target[index] = (char) (target[index] ^ '\\');
                    break;
                case 1:
                    target[index] = (char) (target[index] ^ 'U');
                    break;
                case 2:
                    target[index] = (char) (target[index] ^ 21);
                    break;
                case 3:
                    target[index] = (char) (target[index] ^ 'e');
                    break;
                default:
                    target[index] = (char) (target[index] ^ 127);
                    break;
            }
        }
        return new String(buffer).intern();
    }

    public PathDateEntry(ConnectionContext connectionContext, String path, Date date) {
        super(connectionContext);
        // Only the path is validated. The date may be null, and formatDate handles that case.
        Assert.isValidString(path);
        this.path = path;
        this.date = date;
    }

    public String getPath() {
        return this.path;
    }

    public Date getDate() {
        return this.date;
    }

    public String formatDate() {
        if (this.date == null) {
            return null;
        }
        // For example, getTime() 7000 leaves remainder 0 and selects SECONDS_FORMAT, while 7042
        // leaves 42 and selects MILLIS_FORMAT.
        SimpleDateFormat simpleDateFormat = this.date.getTime() % 1000 == 0 ? new SimpleDateFormat(SECONDS_FORMAT) : new SimpleDateFormat(MILLIS_FORMAT);
        return simpleDateFormat.format(this.date);
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // String concatenation appends the date as Date.toString() output, or as null when no date
        // is set, rather than through formatDate.
        return strings[1] + this.path + strings[0] + this.date;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((TimestampedMessageHandler) eventHandler).visit(this);
    }

    private static char[] toChars(String text) {
        char[] charArray = text.toCharArray();
        if (charArray.length == 1) {
            // This pre-XOR for single characters uses the same key as decode's default branch.
            charArray[0] = (char) (charArray[0] ^ 127);
        }
        return charArray;
    }
}
