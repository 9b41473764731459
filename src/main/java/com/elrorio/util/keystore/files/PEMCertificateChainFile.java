/*
 * Reads and writes a certificate chain as text in a DataSource. Writing puts each certificate's
 * DER encoding, as Base64, between two fixed marker lines. Reading tries the given DataReader
 * instances in order, each against a newly requested stream, and returns the first chain any of
 * them yields. Between calls the instance holds only the source and the readers array.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.DataSourceFile;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.security.cert.Certificate;
import java.util.Arrays;

/**
 * Base64 encoded certificate chain file codec.
 */
public class PEMCertificateChainFile implements DataSourceFile<Certificate[]> {

    private final DataSource source;
    /**
     * Neither copied nor checked. An empty array makes every read fail, and copy passes the same
     * array on.
     */
    private final DataReader<Certificate[]>[] readers;
    private static final String[] encodedStrings = {decodeChars(toChars("")),
            decodeChars(toChars("")), decodeChars(toChars("")),
            decodeChars(toChars("")),
            decodeChars(toChars(""))};

    /**
     * Constructs an PEMCertificateChainFile using the specified source datastore and readers.
     *
     * @param source  base data source
     * @param readers certificate chain readers
     */
    public PEMCertificateChainFile(DataSource source, DataReader<Certificate[]>... readers) {
        Assert.notNull(source);
        this.source = source;
        this.readers = readers;
    }

    /**
     * Returns true if writing to the file is allowed, false otherwise.
     *
     * @return true if write allowed
     */
    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    /**
     * Returns true if reading from the file is allowed, false otherwise,
     *
     * @return true if read allowed
     */
    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(Certificate[] certificates) throws IOException {
        // The flag is read once, before the loop. When it is nonzero, only the first certificate
        // is written.
        int flag = KeyStoreWriter.flag;
        // OutputStreamWriter without a charset uses the platform default encoding. The stream is
        // obtained before the try, so a failure here is not passed through IOTools.ioException and
        // nothing is closed.
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(source.getOutputStream()));

        try {
            // A null array throws inside the try and is rethrown through IOTools.ioException, as
            // is a CertificateEncodingException from getEncoded. An empty array writes no
            // certificate text.
            for (Certificate cert : certificates) {
                out.write(encodedStrings[4]);
                out.newLine();

                // getEncoded gives the certificate's DER bytes, which Base64Format.formatData
                // turns into text.
                out.write(Base64Format.formatData(cert.getEncoded()));
                out.newLine();

                out.write(encodedStrings[3]);
                out.newLine();

                if (flag != 0) {
                    break;
                }
            }
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            // The writer buffers its text, so it has to be closed for the output to reach the
            // source. The finally block does this even after a failure.
            IOTools.close(out);
        }

    }

    public Certificate[] read() throws IOException {
        DataReader[] readers = this.readers;
        int length = readers.length;
        int i = 0;

        // Failures are dropped and the next reader is tried. A nonzero KeyStoreWriter.flag stops
        // the loop after the first failure. An empty readers array goes straight to the
        // IOException with a fixed message.
        while (i < length) {
            DataReader reader = readers[i];

            try {
                return this.read(reader);
            } catch (Exception e) {
                ++i;
                if (KeyStoreWriter.flag != 0) {
                    break;
                }
            }
        }

        throw new IOException(encodedStrings[0]);
    }

    public DataSourceFile<Certificate[]> copy(DataSource source) {
        // The new file reads from the given source with the same readers.
        return new PEMCertificateChainFile(source, this.readers);
    }

    @Override
    public String toString() {
        return encodedStrings[2] + this.source + encodedStrings[1] + Arrays.asList(this.readers) + '}';
    }


    /**
     * Overload used by read(). Each attempt gets its own input stream from the source, closed in
     * finally even when the reader throws, so a reader that fails partway does not hand a
     * half-read stream to the next one.
     */
    private Certificate[] read(DataReader<Certificate[]> reader) throws Exception {
        InputStream in = this.source.getInputStream();

        Certificate[] chain;
        try {
            chain = reader.read(in);
        } finally {
            IOTools.close(in);
        }

        return chain;
    }

    // Helpers that decode the obfuscated string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
