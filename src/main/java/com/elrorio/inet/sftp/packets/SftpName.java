package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SftpName is a subpacket type used by the <code>SSH_FXP_NAME</code> packets.
 * The format of an SftpName is as follows:
 * <pre>
 *   string        filename
 *   string        longname
 *   ATTRS         attrs
 * </pre>
 */
public class SftpName {

    protected final byte[] fileName;

    protected final byte[] longName;

    protected final SftpFileAttributes attrs;

    private static final String[] labels = {
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars(""))};


    /**
     * Read an <code>SftpName</code> from the specified stream
     *
     * @param stream       pre-existing <code>InputStream</code>
     * @param charsetCoder charset name for decoding strings
     * @return <code>SftpName</code>
     * @throws IOException on I/O error.  If an I/O error occurs, then the stream is <em>not</em> closed
     */
    public static SftpName readFrom(InputStream stream, String charsetCoder) throws IOException {
        Assert.notNull(stream);

        byte[] fileName = SshString.readValue(stream);
        byte[] longName = SshString.readValue(stream);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(stream, charsetCoder);
        return new SftpName(fileName, longName, attrs);
    }


    /**
     * Create a new <code>SftpName</code>
     *
     * @param fileName file name, must be non-<code>null</code>
     * @param longName long name, must be non-<code>null</code>
     * @param attrs    file attributes, must be non-<code>null</code>
     */
    public SftpName(byte[] fileName, byte[] longName, SftpFileAttributes attrs) {
        Assert.notNull(fileName);
        this.fileName = fileName;

        Assert.notNull(longName);
        this.longName = longName;

        Assert.notNull(attrs);
        this.attrs = attrs;
    }


    /**
     * Retrieve the file name represented as a <code>byte array</code>
     *
     * @return file name as a byte array
     */
    public byte[] getFileName() {
        return fileName;
    }


    /**
     * Retrieve the file name represented as a correctly decoded string
     *
     * @param charsetCoder charset name for decoding string
     * @return file name as a <code>String</code>
     */
    public String getFileName(String charsetCoder) {
        return StringTools.decode(fileName, charsetCoder);
    }


    /**
     * Retrieve the long name represented as a <code>byte array</code>
     *
     * @return long name as a byte array
     */
    public byte[] getLongName() {
        return longName;
    }

    /**
     * Retrieve the file attributes
     *
     * @return <code>SftpFileAttributes</code>
     */
    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    /**
     * Write this <code>SftpName</code> to the specified stream
     *
     * @param stream       existing <code>OutputStream</code>
     * @param charsetCoder charset name for encoding strings
     * @throws IOException on I/O error.  If an I/O error occurs, then the stream is <em>not</em> closed
     */
    public void writeTo(OutputStream stream, String charsetCoder) throws IOException {
        Assert.notNull(stream);

        SshString.writeValue(fileName, stream);
        SshString.writeValue(longName, stream);
        attrs.writeTo(stream, charsetCoder);
    }


    /**
     * @return <code>String</code> representation of this <code>SftpName</code>
     */
    @Override
    public String toString() {
        return labels[1] + HexFormat.formatData(fileName) + labels[2] + HexFormat.formatData(longName) + labels[0] +
               attrs + '}';
    }

    private static char[] xorChars( String input ) {
        char[] arr = input.toCharArray();
        if(arr.length == 1) {
            arr[0] ^= 0x2D;
        }
        return arr;
    }

    private static String xorString( char[] input ) {
        int index = -1;
        int length = input.length;
        char[] chars = input;

        while(length > ++index) {
            chars[index] = (char) (chars[index] ^ ((index % 5) != 0?((index % 5) != 1?((index % 5) != 2?((index % 5) != 3?45:8):59):67):80));
        }

        return new String(chars).intern();
    }
}
