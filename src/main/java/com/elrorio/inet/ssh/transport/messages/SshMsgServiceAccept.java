package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgServiceAccept
    extends Message
{

    //~ Static fields/initializers ---------------------------------------------

    public static final int TYPE = 6;

    //~ Instance fields --------------------------------------------------------

    private final String serviceName;

    //~ Static methods ---------------------------------------------------------

    /**
     * Creates SshMsgServiceAccept from InputStream.
     *
     * @param in InputStream.
     * @return SshMsgServiceAccept object.
     */
    public static SshMsgServiceAccept readFrom(InputStream in)
    {
        Assert.notNull(in);

        try {
            byte[] buff = SshString.readValue(in);

            String serviceName = new String(buff, strings[0]); //NON-NLS
            return new SshMsgServiceAccept(serviceName);
        } catch (IOException e) {
            return new SshMsgServiceAccept(""); //NON-NLS
        }
    }

     public static Message readFrom(SshReader reader) {
            Assert.notNull(reader);

            try {
                String serviceName = reader.readString();
                return new SshMsgServiceAccept(serviceName);
            } catch (IOException e) {
                return new SshMsgServiceAccept(""); //NON-NLS
            }
    }

    //~ Constructors -----------------------------------------------------------

    /**
     * Creates Ssh MSG SERVICE ACCEPT message with the given name.
     *
     * @param serviceName Name of service which would be used in connection.
     */
    public SshMsgServiceAccept(String serviceName)
    {
        super(SshMsgServiceAccept.TYPE);

        Assert.notNull(serviceName);

        this.serviceName = serviceName;
    }

    //~ Methods ----------------------------------------------------------------

    /**
     * Returns name of service which would be used in connection.
     *
     * @return Name of service which would be used in connection.
     */
    public String getServiceName()
    {
        return serviceName;
    }

    public void writeTo(OutputStream out)
                 throws IOException
    {
        super.writeTo(out);

        SshString.writeValue(serviceName.getBytes(strings[0]), out);
    }

    public void writeTo(SshWriter in) throws IOException {
        super.writeTo(in);

        in.writeString(serviceName);
    }

    public String toString()
    {
        return strings[1] + serviceName;
    }

///CLOVER:OFF

    private static final String[] strings;

    static {
         strings = new String[] {
            decode(toChars("")),
            decode(toChars(""))};
    }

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
            decode[i] ^= (short)(i % 5 == 0 ? '\004' : i % 5 == 1 ? '8' : i % 5 == 2 ? '_' : i % 5 == 3 ? 'j' : '#');
        }
        return new String(decode).intern();
    }

///CLOVER:ON

}
