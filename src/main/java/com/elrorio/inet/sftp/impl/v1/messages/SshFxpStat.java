/*
 * Models a stat request that holds a message id and a path in raw bytes, and dispatches it to an
 * SshFxpStat.Handler through accept. The String constructor encodes the path with strings[2], the
 * same entry getPathString decodes with, and takes its id from getId(context). The byte
 * constructor rejects a null path. getName returns strings[3], and getParametersString joins
 * strings[0], the id, strings[1] and the decoded path.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Stat Message
 */
public class SshFxpStat
        extends SshFxp {

    /**
     * Stored without copying, so changes to the caller's array show through getPath.
     */
    private final byte[] path;


    public SshFxpStat(ConnectionContext context, long id, byte[] path) {
        super(context, id);

        Assert.notNull(path);
        this.path = path;
    }

    public SshFxpStat(ConnectionContext context, String path) {
        this(context, getId(context), StringTools.encode(path, strings[2]));
    }


    public byte[] getPath() {
        return path;
    }

    public String getPathString() {
        return StringTools.decode(path, strings[2]);
    }


    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public String getParametersString() {
        return strings[0] + id + strings[1] + getPathString();
    }


    /**
     * A handler that is not an SshFxpStat.Handler causes a ClassCastException here.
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
     * Inputs of any length other than one are returned as their plain char array.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'o';
        }
        return chars;
    }

    /**
     * The key for index i is chosen by i % 5; for example, index 12 gives remainder 2, so key '7'.
     * The array is modified in place and then interned.
     */
    private static String fromXorChars(char[] chars) {
        char[] result = chars;

        for (int i = 0, len = result.length; len > i; i++) {
            result[i] ^= switch (i % 5) {
                case 0 -> 'C';
                case 1 -> '\u001A';
                case 2 -> '7';
                case 3 -> '9';
                default -> 'o';
            };
        }

        return new String(result).intern();
    }


    public interface Handler
            extends EventHandler {

        public void handle(SshFxpStat message);
    }
}
