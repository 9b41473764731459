/*
 * Represents the SSH ignore message (type 2), which carries an opaque byte payload. The
 * InputStream parser reads one length-prefixed string and falls back to an empty payload on any
 * exception. The SshReader parser lets IOException propagate instead. Both writeTo overloads emit
 * the base class part followed by the payload, and toString returns one fixed label computed at
 * class load.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgIgnore
    extends Message
    implements TransportDispatchable
{

    //~ Static fields/initializers ---------------------------------------------

    public static final int TYPE = 2;

    //~ Instance fields --------------------------------------------------------

    private final byte[] data;

    //~ Static methods ---------------------------------------------------------

    /**
     * Creates <code>SshMsgIgnore</code> from InputStream.
     *
     * @param in InputStream.
     */
    public static SshMsgIgnore readFrom(InputStream in)
    {
        // Any exception is caught here, not only IOException, so a failed read gives the caller a
        // message with a zero-length payload rather than an error.
        try {
            byte[] data = SshString.readValue(in);
            return new SshMsgIgnore(data);
        } catch (Exception e) {
            return new SshMsgIgnore(new byte[0]);
        }
    }

    /**
     * Unlike the stream variant, this one lets IOException reach the caller.
     */
    public static Message readFrom(SshReader reader) throws IOException {
            Assert.notNull(reader);

            byte[] data = reader.readStringAsByteArray();

            return new SshMsgIgnore(data);
    }

     public SshMsgIgnore(byte[] data)
{
        super(TYPE);

        // Null is refused so writeTo always has an array to write. An empty array is allowed.
        Assert.notNull(data);

        this.data = data;
    }

    //~ Methods ----------------------------------------------------------------

    public byte[] getData()
    {
        // Returns the stored array itself, which is the one passed to the constructor, so a
        // caller's changes show up in later writes.
        return data;
    }

    public void writeTo(OutputStream out)
                 throws IOException
    {
        super.writeTo(out);

        SshString.writeValue(data,
                             out);
    }

    public void writeTo(SshWriter in) throws IOException {
        super.writeTo(in);

        in.writeString(data);
    }

    public boolean accept(TransportMessageDispatcher tmd) {
        return tmd.onSshMsgIgnore(this);
    }

    public String toString()
    {
        return text;
    }

///CLOVER:OFF

    private static final String text = decode(toChars(""));

    /**
     * Only a one-character input is altered here, by XOR with 35.
     */
    private static char[] toChars(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 35;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal in place
    private static String decode(final char s[]) {
        char[] decode = s;
        for (int i = 0; i < decode.length; i++) {
            // The key character repeats every five positions.
            decode[i] ^= (short)(i % 5 == 0 ? '*' : i % 5 == 1 ? 'H' : i % 5 == 2 ? 'G' : i % 5 == 3 ? 'A' : '#');
        }
        return new String(decode).intern();
    }

///CLOVER:ON
}
