/*
 * Models a set-attributes request that pairs a path in raw bytes with an Attrs value under a
 * message id, and hands itself to an SshFxpSetstat.Handler when accept is called. The byte
 * constructor requires both path and attrs to be non-null. The String constructor encodes the path
 * with strings[0] and obtains its id from getId(context). getParametersString combines the id,
 * decoded path and attrs with entries from a five-element static table filled at class load.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Setstat Message
 */
public class SshFxpSetstat
        extends SshFxp {

    private final byte[] path;
    /**
     * Held by reference; getAttrs returns this same object.
     */
    private final Attrs attrs;


    public SshFxpSetstat(ConnectionContext context, long id, byte[] path, Attrs attrs) {
        super(context, id);

        Assert.notNull(path);
        this.path = path;

        Assert.notNull(attrs);
        this.attrs = attrs;
    }

    public SshFxpSetstat(ConnectionContext context, String path, Attrs attrs) {
        // Encoding with strings[0] matches the decode in getPathString, so getPathString gives
        // back the text given here.
        this(context, getId(context), StringTools.encode(path, strings[0]), attrs);
    }


    public byte[] getPath() {
        return path;
    }

    public String getPathString() {
        return StringTools.decode(path, strings[0]);
    }

    public Attrs getAttrs() {
        return attrs;
    }


    @Override
    public String getName() {
        return strings[4];
    }

    @Override
    public String getParametersString() {
        // attrs is turned into text by string concatenation, which calls its toString; the order
        // is strings[2], id, strings[3], path, strings[1], attrs.
        return strings[2] + id + strings[3] + getPathString() + strings[1] + attrs + "";
    }


    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }


    private static final String[] strings = new String[]{
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };

    /**
     * Only a single-character input is XORed, with 'a', the key fromXorChars uses at every index
     * that leaves remainder 4 when divided by 5.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'a';
        }
        return chars;
    }

    /**
     * For example, index 6 gives 6 % 5 = 1, so key '*'. The loop rewrites the passed array itself
     * before building the interned string.
     */
    private static String fromXorChars(char[] chars) {
        char[] result = chars;

        for (int i = 0, len = result.length; len > i; i++) {
            result[i] ^= switch (i % 5) {
                case 0 -> '~';
                case 1 -> '*';
                case 2 -> '@';
                case 3 -> '6';
                default -> 'a';
            };
        }

        return new String(result).intern();
    }


    public interface Handler
            extends EventHandler {

        public void handle(SshFxpSetstat message);
    }
}
