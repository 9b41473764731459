/*
 * Models a status reply, made of a message id and an integer result code, and delivers it to an
 * SshFxpStatus.Handler through accept. The constants give names to codes 0 to 8.
 * getParametersString renders the id and the code between entries of a three-element string table
 * that is filled at class load. The constructor takes no path, so no encoding step is involved.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.event.EventHandler;

/**
 * Status Message
 */
public class SshFxpStatus
        extends SshFxp {

    public static final int OK = 0;
    public static final int EOF = 1;
    public static final int NO_SUCH_FILE = 2;
    public static final int PERMISSION_DENIED = 3;
    public static final int FAILURE = 4;
    public static final int BAD_MESSAGE = 5;
    public static final int NO_CONNECTION = 6;
    public static final int CONNECTION_LOST = 7;
    public static final int OP_UNSUPPORTED = 8;


    /**
     * Not checked against the constants above; any int passed to the constructor is kept and
     * returned by getCode.
     */
    private final int code;


    public SshFxpStatus(ConnectionContext context, long id, int code) {
        super(context, id);

        this.code = code;
    }


    public int getCode() {
        return code;
    }


    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // The code is printed as its number, e.g. 2 for NO_SUCH_FILE, not as a constant name.
        return strings[1] + id + strings[0] + code;
    }


    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }


    private static final String[] strings = new String[]{
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };

    /**
     * Only a one-character string is altered, XORed with 'g'.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'g';
        }
        return chars;
    }

    /**
     * Index 9 gives 9 % 5 = 4, so it uses the default key 'g'. The result is interned, so equal
     * table entries share one String instance.
     */
    private static String fromXorChars(char[] chars) {
        char[] result = chars;

        for (int i = 0, len = result.length; len > i; i++) {
            result[i] ^= switch (i % 5) {
                case 0 -> 'B';
                case 1 -> 'I';
                case 2 -> '>';
                case 3 -> '6';
                default -> 'g';
            };
        }

        return new String(result).intern();
    }


    public interface Handler
            extends EventHandler {

        public void handle(SshFxpStatus message);
    }
}
