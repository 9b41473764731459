/*
 * Writes a certificate to a caller-supplied stream as text: a header entry from the static table,
 * the Base64 form of its encoded bytes, then a trailer entry. The text is assembled in full,
 * turned into bytes by StringTools.encode with a third table entry, and written in one call. The
 * stream is left open, so closing it is up to the caller.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.Certificate;

public class PemCertificateWriter implements DataWriter<Certificate> {

    private static final String[] strings;

    public void write(Certificate data, OutputStream output) throws IOException {
        try {
            StringBuilder result = new StringBuilder(strings[2]);

            result.append(Base64Format.formatData(data.getEncoded()));
            result.append(strings[1]);
            output.write(StringTools.encode(result.toString(), strings[0]));
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    static {
        strings = new String[]{decode(prepare("")), decode(prepare("")), decode(prepare(""))};
    }

    private static char[] prepare(String s) {
        char[] tmp = s.toCharArray();
        if (tmp.length == 1) {
            tmp[0] = (char) (tmp[0] ^ 38);
        }
        return tmp;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] s) {
        for (int i = 0; i < s.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 38;
                    break;
            }
            s[i] = (char) (s[i] ^ key);
        }
        return new String(s).intern();
    }
}
