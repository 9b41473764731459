package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class describes SSH_MSG_DISCONNECT packet.
 */
public final class SshMsgDisconnect
    extends Message
    implements TransportDispatchable
{

    //~ Static fields/initializers ---------------------------------------------

    public static final int TYPE = 1;

    //~ Instance fields --------------------------------------------------------

    private final long reasonCode;
    private final String description;
    private final String languageTag;

    //~ Static methods ---------------------------------------------------------

    /**
     * Creates <code>SshMsgDisconnect</code> from InputStream.
     *
     * @param in InputStream.
     * @return <code>SshMsgDisconnect</code> object.
     * @throws IOException If an I/O error occurs in InputStream.
     */
    public static SshMsgDisconnect readFrom(InputStream in)
                                   throws IOException
    {
        Assert.notNull(in);

        int reasonCode = SshUint32.readIntFrom(in);
        String description = new String(SshString.readValue(in),
                                        strings[1]); //NON-NLS
        String languageTag = new String(SshString.readValue(in),
                                        strings[0]); //NON-NLS

        return new SshMsgDisconnect(reasonCode,
                                    description,
                                    languageTag);
    }

    public static Message readFrom(SshReader reader) throws IOException {
            Assert.notNull(reader);

            long reasonCode = reader.readUint32();
            String description = reader.readString();
            String languageTag = reader.readString();

            return new SshMsgDisconnect(reasonCode,
                                        description,
                                        languageTag);
    }

    //~ Constructors -----------------------------------------------------------

    /**
     * Creates SSH_MSG_DISCONNECT.
     *
     * @param reasonCode DISCONNECT MSG code.
     * @param description String describing the reason of disconnect.
     * @param languageTag A language tag as defined.
     */
    public SshMsgDisconnect(long reasonCode, String description,
                            String languageTag)
    {
        super(TYPE);

        Assert.notNull(description);
        Assert.notNull(languageTag);

        this.reasonCode = reasonCode;
        this.description = description;
        this.languageTag = languageTag;
    }

    //~ Methods ----------------------------------------------------------------

    /**
     * Gets SSH DISCONNECT code.
     *
     * @return SSH DISCONNECT code.
     */
    public long getReasonCode()
    {
        return reasonCode;
    }

    /**
     * returns a string describing the reason of disconnect.
     *
     * @return  string describing the reason of disconnect.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Returns a language tag as defined.
     *
     * @return Language tag as defined.
     */
    public String getLanguageTag()
    {
        return languageTag;
    }

    /**
     * Converts message to bytes and writes them to OutputStream.
     *
     * @param out OutputStream.
     * @throws IOException If an I/O error occurs in OutputStream.
     */
    public void writeTo(OutputStream out)
                 throws IOException
    {
        super.writeTo(out);

        SshUint32.writeLongTo(reasonCode,
                              out);
        SshString.writeValue(description.getBytes(strings[1]),
                             out);
        SshString.writeValue(languageTag.getBytes(strings[0]),
                             out);
    }

    public void writeTo(SshWriter in) throws IOException {
        super.writeTo(in);

        in.writeUint32(reasonCode);
        in.writeString(description);
        in.writeString(languageTag);
    }

    public boolean accept(TransportMessageDispatcher tmd) {
        return tmd.onSshMsgDisconnect(this);
    }

    public String toString()
    {
        StringBuffer result = new StringBuffer();

        result.append(strings[2]); //NON-NLS
        result.append(strings[4]) //NON-NLS
            .append(reasonCode);
        result.append(strings[5]) //NON-NLS
            .append(description);
        result.append(strings[3]) //NON-NLS
            .append(languageTag)
            .append(""); //NON-NLS

        return result.toString();
    }

///CLOVER:OFF

    private static final String[] strings;

    static {
         strings = new String[] {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};
    }

    private static char[] toChars(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal in place
    private static String decode(final char s[]) {
        char[] decode = s;
        for (int i = 0; i < decode.length; i++) {
            decode[i] ^= (short)(i % 5 == 0 ? '~' : i % 5 == 1 ? '\017' : i % 5 == 2 ? '[' : i % 5 == 3 ? '`' : '\006');
        }
        return new String(decode).intern();
    }

///CLOVER:ON
}
