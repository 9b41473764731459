/*
 * Represents the SSH new-keys message (type 21), which has no fields beyond its type. Both
 * readFrom variants read nothing from their source and just return a new instance after a null
 * check. toString returns one fixed label built at class load. Unlike its sibling messages, this
 * class does not implement TransportDispatchable and does not override writeTo.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Assert;

import java.io.InputStream;

public class SshMsgNewKeys
    extends Message
{

    //~ Static fields/initializers ---------------------------------------------

    public static final int TYPE = 21;

    //~ Static methods ---------------------------------------------------------

    public static SshMsgNewKeys readFrom(InputStream in)
    {
        Assert.notNull(in);

        // No bytes are consumed because the body is empty, so the source position is left where it
        // was.
        return new SshMsgNewKeys();
    }

    public static Message readFrom(SshReader reader) {
            Assert.notNull(reader);

            return new SshMsgNewKeys();
    }


    //~ Constructors -----------------------------------------------------------

    /**
     * Creates <code>SshMsgNewKeys</code> object.
     */
    public SshMsgNewKeys()
    {
        super(SshMsgNewKeys.TYPE);
    }

    //~ Methods ----------------------------------------------------------------

    public String toString()
    {
        return text;
    }

///CLOVER:OFF

    private static final String text = decode(toChars(""));

    private static char[] toChars(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is altered, by XOR with 45, before decode applies its
            // positional XOR.
            chars[0] ^= 45;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal in place
    private static String decode(final char s[]) {
        char[] decode = s;
        for (int i = 0; i < decode.length; i++) {
            // The key character is chosen by position modulo 5.
            decode[i] ^= (short)(i % 5 == 0 ? 'K' : i % 5 == 1 ? 's' : i % 5 == 2 ? '\u0013' : i % 5 == 3 ? '\017' : '-');
        }
        return new String(decode).intern();
    }

///CLOVER:ON
}
