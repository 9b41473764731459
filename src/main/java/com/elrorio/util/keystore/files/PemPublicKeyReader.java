/*
 * Extracts a public key from text: it skips lines until one holds the start marker, joins the
 * trimmed lines up to the end marker, Base64-decodes them and passes the bytes to a wrapped
 * DataReader. It reads the shared KeyStoreWriter.state but never changes it, and it leaves the
 * caller's stream open.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.PublicKey;

public class PemPublicKeyReader implements DataReader<PublicKey> {

    /**
     * Wrapped reader that turns the decoded bytes into the key; the constructor rejects null.
     */
    private final DataReader<PublicKey> base;
    private static final String[] strings;

    public PemPublicKeyReader(DataReader<PublicKey> base) {
        Assert.notNull(base);
        this.base = base;
    }

    public PublicKey read(InputStream input) throws IOException {
        int x = KeyStoreWriter.state;
        // strings[1] is the charset name given to InputStreamReader; an unknown name fails here
        // and is rethrown through the catch below.
        BufferedReader in = new BufferedReader(new InputStreamReader(input, strings[1]));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.indexOf(strings[4]) == -1) {
                    continue;
                }
                StringBuffer key = new StringBuffer();
                // The body ends at the end marker or at end of input, so with no end marker all
                // remaining lines are used.
                while ((line = in.readLine()) != null) {
                    if (line.indexOf(strings[3]) != -1) {
                        break;
                    }
                    key.append(line.trim());
                    // A nonzero state snapshot keeps only the first body line.
                    if (x != 0) {
                        break;
                    }
                }
                byte[] data = Base64Format.parseData(key.toString());
                // Returns after the first marked block; anything later in the input is not read.
                return base.read(new ByteArrayInputStream(data));
            }
            // Reached when no line holds the start marker, including empty input.
            throw new IOException(strings[2]);
        } catch (Exception e) {
            // Every failure, including the not-found case and errors from the wrapped reader, is
            // passed through IOTools.ioException.
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        return strings[0] + base + '}';
    }

    static {
        strings = new String[]{decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};
    }

    private static char[] prepare(String s) {
        char[] tmp = s.toCharArray();
        if (tmp.length == 1) {
            tmp[0] = (char) (tmp[0] ^ 34);
        }
        return tmp;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] s) {
        for (int i = 0; i < s.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 34;
                    break;
            }
            s[i] = (char) (s[i] ^ key);
        }
        return new String(s).intern();
    }
}
