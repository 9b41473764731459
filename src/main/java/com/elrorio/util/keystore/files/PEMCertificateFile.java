/*
 * Stores one certificate in a DataSource as a text block and reads it back by trying a list of
 * DataReader strategies in order. write emits a marker line, the Base64 text of the certificate's
 * encoded bytes and a closing marker, each followed by a line break. read opens a fresh input
 * stream for each reader attempt and returns the first result that succeeds. copy rebinds the same
 * readers to another source, and the marker and message texts come from a static table built once
 * at class load.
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

public class PEMCertificateFile implements DataSourceFile<Certificate> {

    private final DataSource source;
    /**
     * Tried by read in the given order; the same array is handed to every instance made by copy().
     * If it is empty, read fails at once.
     */
    private final DataReader<Certificate>[] readers;
    private static final String[] strings;

    public PEMCertificateFile(DataSource source, DataReader<Certificate>... readers) {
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

    public void write(Certificate data) throws IOException {
        // The buffered writer owns the source's output stream, so closing it in the finally block
        // also closes the stream when encoding fails.
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(source.getOutputStream()));
        try {
            out.write(strings[3]);
            out.newLine();
            out.write(Base64Format.formatData(data.getEncoded()));
            out.newLine();
            out.write(strings[4]);
            out.newLine();
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(out);
        }
    }

    public Certificate read() throws IOException {
        // Each attempt opens its own stream, so a reader that consumed part of the input does not
        // shift what the next reader sees.
        for (DataReader<Certificate> reader : readers) {
            try {
                return read(reader);
            } catch (Exception e) {
                // While KeyStoreWriter.state is zero every reader is tried; any other value ends
                // the search at the first reader that throws.
                if (KeyStoreWriter.state != 0) {
                    break;
                }
            }
        }
        // Reached when readers is empty or no reader succeeded; the individual exceptions are
        // discarded.
        throw new IOException(strings[2]);
    }

    public DataSourceFile<Certificate> copy(DataSource source) {
        return new PEMCertificateFile(source, readers);
    }

    @Override
    public String toString() {
        return strings[0] + source + strings[1] + Arrays.asList(readers) + '}';
    }

    private Certificate read(DataReader<Certificate> reader) throws Exception {
        InputStream input = source.getInputStream();
        try {
            return reader.read(input);
        } finally {
            IOTools.close(input);
        }
    }

    static {
        // Built once during class initialization; the indices used in write, read and toString
        // refer to positions in this table.
        strings = new String[]{decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};
    }

    /**
     * Only a one-character input is changed, by XOR with 80, before decode applies the cycling
     * key.
     */
    private static char[] prepare(String s) {
        char[] tmp = s.toCharArray();
        if (tmp.length == 1) {
            tmp[0] = (char) (tmp[0] ^ 80);
        }
        return tmp;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] s) {
        for (int i = 0; i < s.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 80;
                    break;
            }
            s[i] = (char) (s[i] ^ key);
        }
        return new String(s).intern();
    }
}
