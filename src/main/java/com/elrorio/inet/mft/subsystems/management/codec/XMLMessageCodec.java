/*
 * Turns management messages into a framed byte block for a stream and back again, with XML as the
 * body format. write renders the message to XML in a memory buffer through a ComponentCodec, zips
 * the buffer into a single entry when it reaches the size threshold, and emits the byte block
 * followed by a boolean flag that says whether it was zipped. read takes the same two items in the
 * same order, unzips when the flag is set, and parses the XML back into a Message. The static
 * block registers persistence delegates on XMLDataWriter when the class loads, so port ranges,
 * accounts, groups and the listed enums are written through those delegates by every instance.
 */
package com.elrorio.inet.mft.subsystems.management.codec;

import com.elrorio.inet.mft.AftpReverseProxyDescriptor;
import com.elrorio.inet.mft.AftpServiceDescriptor;
import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.subsystems.management.ErrorCode;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.util.PortRange;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.inet.vfs.FileDescriptorPersistenceDelegate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PairPersistenceDelegate;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.ByteArrayOutputStream;
import com.elrorio.util.io.ComponentCodec;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.BooleanCodec;
import com.elrorio.util.io.primitive.IntByteArrayCodec;
import com.elrorio.util.io.xml.EnumPersistenceDelegate;
import com.elrorio.util.io.xml.XMLDataReader;
import com.elrorio.util.io.xml.XMLDataWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class XMLMessageCodec implements DataCodec<Message> {

    /**
     * Name given to the single zip entry; computed once at class load by passing the literal
     * through decodeChars and then decodeString.
     */
    private static final String MESSAGE = decodeString(decodeChars(""));
    /**
     * Threshold in bytes, compared with >=: a 10240-byte XML payload is compressed, while a
     * 10239-byte one is sent as it is.
     */
    private static final int COMPRESS_LENGTH = 10240;
    /**
     * The reader/writer pair that converts between objects and XML; this class only adds the
     * framing and compression around it.
     */
    private final DataCodec<Message> base = new ComponentCodec<Message>(new XMLDataReader<Message>(), new XMLDataWriter<Message>());

    static {
        XMLDataWriter.registerDelegate(PortRange.class, new PortRange.Delegate());
        XMLDataWriter.registerDelegate(Account.class, new FileDescriptorPersistenceDelegate());
        XMLDataWriter.registerDelegate(Group.class, new PairPersistenceDelegate());
        XMLDataWriter.registerDelegate(AftpServiceDescriptor.TransportType.class, new EnumPersistenceDelegate());
        XMLDataWriter.registerDelegate(AftpReverseProxyDescriptor.TransportType.class, new EnumPersistenceDelegate());
        XMLDataWriter.registerDelegate(AftpReverseProxyDescriptor.SecurityMode.class, new EnumPersistenceDelegate());
        XMLDataWriter.registerDelegate(DlpRule.Scope.class, new EnumPersistenceDelegate());
        XMLDataWriter.registerDelegate(DataLossPrevention.Access.class, new EnumPersistenceDelegate());
        XMLDataWriter.registerDelegate(ErrorCode.class, new EnumPersistenceDelegate());
    }

    /**
     * The whole XML has to be buffered first, because its size decides whether to compress and the
     * block is written as one value; the flag always comes after the block, and read depends on
     * that order.
     */
    public void write(Message message, OutputStream stream) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        base.write(message, buf);

        if (buf.size() >= COMPRESS_LENGTH) {
            ByteArrayOutputStream zipped = compress(buf.getBuffer(), 0, buf.size());
            // Writes the zipped bytes, then true so that read knows it must unzip them before
            // parsing.
            IntByteArrayCodec.writeBigEndianValue(zipped.getBuffer(), 0, zipped.size(), stream);
            BooleanCodec.writeValue(true, stream);
            System.gc();
        } else {
            // Payloads under the threshold go out unchanged, followed by false.
            IntByteArrayCodec.writeBigEndianValue(buf.getBuffer(), 0, buf.size(), stream);
            BooleanCodec.writeValue(false, stream);
        }
    }

    /**
     * Reads the block and then the flag, in the order write emits them. Any Throwable, including
     * parse failures that are not IOExceptions, is rethrown through IOTools.ioException, so
     * callers only need to handle IOException.
     */
    public Message read(InputStream stream) throws IOException {
        try {
            byte[] bytes = IntByteArrayCodec.readBigEndianValue(stream);
            if (BooleanCodec.readValue(stream)) {
                bytes = decompress(bytes);
                System.gc();
            }

            ByteArrayInputStream buf = new ByteArrayInputStream(bytes);
            return base.read(buf);
        } catch (Throwable e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * Wraps the given range in a zip archive holding one entry named MESSAGE, with its
     * uncompressed size recorded. Closing the ZipOutputStream writes the archive's closing
     * directory, so the buffer is complete only after close returns.
     */
    private ByteArrayOutputStream compress(byte[] buffer, int offset, int length) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        ZipOutputStream zipStream = new ZipOutputStream(result);
        ZipEntry entry = new ZipEntry(MESSAGE);
        entry.setSize(length);

        zipStream.putNextEntry(entry);
        zipStream.write(buffer, offset, length);
        zipStream.closeEntry();
        zipStream.close();

        return result;
    }

    /**
     * Moves to the first entry and copies all of it out. It expects the layout that compress
     * produces, with the message as the first entry.
     */
    private byte[] decompress(byte[] data) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        ZipInputStream zipStream = new ZipInputStream(new ByteArrayInputStream(data));
        zipStream.getNextEntry();

        IOTools.copy(zipStream, result);
        return result.toByteArray();
    }

    // Single-character strings get an extra XOR before decodeString
    private static char[] decodeChars(String string) {
        // An empty literal skips the one-character step and comes back as an empty array.
        char[] chars = string.toCharArray();

        if (1 == chars.length) {
            chars[0] ^= 59;
        }

        return chars;
    }

    // XORs each character with a five-value rotating key
    private static String decodeString(char chars[])
    {
        // The key slot comes from i % 5: index 7 uses case 2, and index 9 falls to the default
        // branch. The declared order of the cases does not affect which one matches. The array is
        // changed in place, and the resulting string is interned.
        int i = 0;
        for(int k = chars.length; k > i; i++)
        {
            char j;

            switch(i % 5)
            {
            default:
                j = 59;
                break;

            case 0:
                j = 111;
                break;

            case 1:
                j = 39;
                break;

            case 2:
                j = 112;
                break;

            case 3:
                j = 111;
                break;
            }

            chars[i] ^= j;
        }

        return (new String(chars)).intern();
    }

}
