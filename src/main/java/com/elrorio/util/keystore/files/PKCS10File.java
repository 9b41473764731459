/*
 * Writes a PKCS#10 certification request to a DataSource as text: a prefix from the static table,
 * the Base64 form of the request's encoding, then two suffix entries. The whole text is built in
 * memory and turned into bytes by StringTools.encode with another table entry, then written in one
 * call. read always throws, so the type is write-only; copy rebinds to another source.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.DataSourceFile;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.jce.PKCS10CertificationRequest;

public class PKCS10File implements DataSourceFile<PKCS10CertificationRequest> {

    private final DataSource source;
    private static final String[] strings;

    public PKCS10File(DataSource source) {
        Assert.notNull(source);
        this.source = source;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(PKCS10CertificationRequest data) throws IOException {
        // strings[0] goes before the body, and strings[3] then strings[2] go after it, in that
        // order.
        StringBuilder result = new StringBuilder(strings[0]);

        result.append(Base64Format.formatData(data.getEncoded()))
                .append(strings[3]);
        result.append(strings[2]);

        // The stream is opened only after the text is complete, so a failure in getEncoded or
        // formatting happens before the source is touched.
        OutputStream output = source.getOutputStream();
        try {
            output.write(StringTools.encode(result.toString(), strings[1]));
        } finally {
            IOTools.close(output);
        }
    }

    public PKCS10CertificationRequest read() throws IOException {
        // Always throws, whatever readAllowed reports for the source.
        throw new UnsupportedOperationException();
    }

    public DataSourceFile<PKCS10CertificationRequest> copy(DataSource source) {
        return new PKCS10File(source);
    }

    static {
        strings = new String[]{decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};
    }

    private static char[] prepare(String s) {
        char[] tmp = s.toCharArray();
        if (tmp.length == 1) {
            tmp[0] = (char) (tmp[0] ^ 50);
        }
        return tmp;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] s) {
        for (int i = 0; i < s.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 50;
                    break;
            }
            s[i] = (char) (s[i] ^ key);
        }
        return new String(s).intern();
    }
}
