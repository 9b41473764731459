/*
 * Stores a certificate chain in a DataSource as the plain concatenation of each certificate's
 * encoded bytes, with no count or separator. Reading tries the configured readers in order, each
 * on a freshly opened stream, and returns the first result that does not throw. Every stream
 * opened by write or read is closed afterwards. Permissions come from the source, and copy binds
 * the same readers to another source.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.util.Arrays;

public class RawCertificateChainFile implements DataSourceFile<Certificate[]>
{
    private final DataSource source;
    /**
     * The varargs array is stored as given; if it is empty, read skips the loop and always throws.
     */
    private final DataReader<Certificate[]>[] readers;
    /**
     * Index 0 is the message when no reader succeeds; 1 and 2 frame the toString output.
     */
    private static final String[] encodedStrings = {decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer(""))};

    public RawCertificateChainFile(DataSource source, DataReader<Certificate[]>... readers) {
        Assert.notNull(source);
        this.source = source;
        this.readers = readers;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(Certificate[] data) throws IOException {
        OutputStream os = source.getOutputStream();
        try {
            // Certificates go out back to back in array order; if one fails to encode, the earlier
            // ones are already written and the stream is still closed.
            for (Certificate certificate : data) {
                os.write(certificate.getEncoded());
            }
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(os);
        }
    }

    public Certificate[] read() throws IOException {
        // try each reader in turn until one succeeds
        for (DataReader<Certificate[]> reader : readers) {
            try {
                // Any exception, unchecked ones included, is swallowed and the next reader is
                // tried; the individual causes are not kept.
                return read(reader);
            } catch (Exception ignore) {
            }
        }
        throw new IOException(encodedStrings[0]);
    }

    /**
     * A new stream per attempt means each reader starts at the first byte, however far an earlier
     * failed reader consumed.
     */
    private Certificate[] read(DataReader<Certificate[]> reader) throws Exception {
        InputStream is = source.getInputStream();
        try {
            return reader.read(is);
        } finally {
            IOTools.close(is);
        }
    }

    public DataSourceFile<Certificate[]> copy(DataSource source) {
        // The copy shares this instance's readers array.
        return new RawCertificateChainFile(source, readers);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(encodedStrings[1]);
        sb.append(source);
        sb.append(encodedStrings[2]);
        sb.append(Arrays.asList(readers));
        sb.append('}');
        return sb.toString();
    }

    /**
     * A one-character literal gets an extra XOR with 0x51 before decryptString; other lengths are
     * copied unchanged.
     */
    private static char[] toCharBuffer(String string)
    {
        char[] buffer = string.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 0x51;
        }
        return buffer;
    }

    /**
     * Each char is XORed in place with a key picked by position mod 5 (0x2, 0x3f, 0x42, 0x79,
     * 0x51), e.g. position 6 uses 0x3f, and the result is interned.
     */
    private static String decryptString(char[] buffer)
    {
        for (int i = 0, bufferLen = buffer.length; i < bufferLen; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x2;
                    break;
                case 1:
                    key = 0x3f;
                    break;
                case 2:
                    key = 0x42;
                    break;
                case 3:
                    key = 0x79;
                    break;
                default:
                    key = 0x51;
            }
            buffer[i] = (char) (buffer[i] ^ key);
        }
        return new String(buffer).intern();
    }
}
