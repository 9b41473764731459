/*
 * Stores one public key in a DataSource as a text block and reads it back by scanning for start
 * and end marker lines. read collects the trimmed lines between the markers, Base64-decodes them
 * and hands the bytes to each DataReader in turn until one yields a key. It reads the shared
 * static KeyStoreWriter.state and, when AbstractEvent.flag is set, writes an updated value back.
 * write emits the start marker, the Base64 body and the end marker on separate lines.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.DataSourceFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.PublicKey;
import java.util.Arrays;

public class PEMPublicKeyFile implements DataSourceFile<PublicKey> {

    private final DataSource source;
    /**
     * Used only after the Base64 body has been extracted; each reader gets its own
     * ByteArrayInputStream over the same bytes.
     */
    private final DataReader<PublicKey>[] readers;
    private static final String[] strings;

    public PEMPublicKeyFile(DataSource source, DataReader<PublicKey>... readers) {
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

    public void write(PublicKey data) throws IOException {
        // Unlike PEMCertificateFile.write, exceptions are not wrapped here: they propagate as
        // thrown, and the finally block still closes the stream.
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(source.getOutputStream()));
        try {
            out.write(strings[6]);
            out.newLine();
            out.write(Base64Format.formatData(data.getEncoded()));
            out.newLine();
            out.write(strings[5]);
            out.newLine();
        } finally {
            IOTools.close(out);
        }
    }

    public PublicKey read() throws IOException {
        // Snapshot of the shared state taken before parsing; it controls the body loop below and
        // is the base for the value stored back at the end.
        int x = KeyStoreWriter.state;
        BufferedReader in = new BufferedReader(new InputStreamReader(source.getInputStream()));
        PublicKey result;
        // The labelled block lets a found key skip the not-found throw while still running the
        // finally that closes the reader.
        found:
        {
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    // Lines before the start marker are skipped; only the first marked block in
                    // the input is used.
                    if (line.indexOf(strings[4]) == -1) {
                        continue;
                    }
                    StringBuffer key = new StringBuffer();
                    // The body ends at the end marker or at end of input, so with no end marker
                    // every remaining line is taken.
                    while ((line = in.readLine()) != null) {
                        if (line.indexOf(strings[3]) != -1) {
                            break;
                        }
                        key.append(line.trim());
                        // When the snapshot is nonzero, only the first body line is kept.
                        if (x != 0) {
                            break;
                        }
                    }
                    // A decoding failure in read(byte[]) propagates as IOException, and the
                    // flag-based update below is then skipped.
                    result = read(Base64Format.parseData(key.toString()));
                    break found;
                }
                // Reached only when no line holds the start marker, including empty input.
                throw new IOException(strings[2]);
            } finally {
                IOTools.close(in);
            }
        }
        // Example: with state 0 at entry and the flag set, state becomes 1 after a successful
        // read; a failed read leaves state unchanged.
        if (AbstractEvent.flag) {
            x++;
            KeyStoreWriter.state = x;
        }
        return result;
    }

    public DataSourceFile<PublicKey> copy(DataSource source) {
        return new PEMPublicKeyFile(source, readers);
    }

    @Override
    public String toString() {
        return strings[1] + source + strings[0] + Arrays.asList(readers) + '}';
    }

    /**
     * Returns the first key any reader produces; while KeyStoreWriter.state is zero every reader
     * is tried, otherwise the first exception ends the search.
     */
    private PublicKey read(byte[] data) throws IOException {
        for (DataReader<PublicKey> reader : readers) {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            try {
                return reader.read(in);
            } catch (Exception e) {
                if (KeyStoreWriter.state != 0) {
                    break;
                }
            }
        }
        // Reached with an empty reader list or when every attempt failed; the causes are dropped.
        throw new IOException(strings[7]);
    }

    static {
        strings = new String[]{decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};
    }

    private static char[] prepare(String s) {
        char[] tmp = s.toCharArray();
        if (tmp.length == 1) {
            tmp[0] = (char) (tmp[0] ^ 119);
        }
        return tmp;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] s) {
        for (int i = 0; i < s.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 119;
                    break;
            }
            s[i] = (char) (s[i] ^ key);
        }
        return new String(s).intern();
    }
}
