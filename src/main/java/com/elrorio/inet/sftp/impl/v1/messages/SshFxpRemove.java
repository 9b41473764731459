/*
 * Models a remove request that carries a message id and a filename held as raw bytes, and lets an
 * event dispatcher deliver it to a matching Handler. The String constructor encodes the name with
 * the same string-table entry that getFilenameString decodes with, so the text round-trips
 * consistently. The byte constructor takes an explicit id. getName and getParametersString build
 * their text from a static table, which is filled once at class load by running each entry through
 * toXorChars and then fromXorChars.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Remove Message
 */
public class SshFxpRemove
        extends SshFxp {

    /**
     * Stored as given, without a copy, so getFilename returns the same array the caller passed in.
     */
    private final byte[] filename;


    public SshFxpRemove(ConnectionContext context, long id, byte[] filename) {
        super(context, id);

        Assert.notNull(filename);
        this.filename = filename;
    }

    public SshFxpRemove(ConnectionContext context, String filename) {
        // The id comes from getId(context), and strings[1] is passed as the encoding argument to
        // match getFilenameString.
        this(context, getId(context), StringTools.encode(filename, strings[1]));
    }


    public byte[] getFilename() {
        return filename;
    }

    public String getFilenameString() {
        return StringTools.decode(filename, strings[1]);
    }


    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The pieces are strings[3], the id, strings[2] and the decoded filename, in that order.
        return strings[3] + id + strings[2] + getFilenameString();
    }


    /**
     * The cast throws ClassCastException if the handler does not implement SshFxpRemove.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }


    private static final String[] strings = new String[]{
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };

    /**
     * Only a one-character input is changed, and it is XORed with the same key that fromXorChars
     * applies at indexes 4, 9, 14 and so on.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '"';
        }
        return chars;
    }

    /**
     * Each character is XORed with a key picked by its index modulo 5; for example, index 7 gives
     * 7 % 5 = 2, so key 'V'. The array is changed in place, but toXorChars passes a fresh array
     * from toCharArray, so no caller data is touched. intern returns the pooled instance of the
     * result.
     */
    private static String fromXorChars(char[] chars) {
        char[] result = chars;

        for (int i = 0, len = result.length; len > i; i++) {
            result[i] ^= switch (i % 5) {
                case 0 -> 'q';
                case 1 -> 'U';
                case 2 -> 'V';
                case 3 -> 'z';
                default -> '"';
            };
        }

        return new String(result).intern();
    }


    public interface Handler
            extends EventHandler {

        public void handle(SshFxpRemove message);
    }
}
