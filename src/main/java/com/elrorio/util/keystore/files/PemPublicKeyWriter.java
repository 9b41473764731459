/*
 * Writes a public key to a caller-supplied stream as text: strings[1], the Base64 form of the
 * key's encoded bytes, then strings[0]. The text is built in full and turned into bytes by
 * StringTools.encode with strings[2] before one write. The stream is not closed here.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.security.PublicKey;

public class PemPublicKeyWriter implements DataWriter<PublicKey> {

    private static final String[] strings;

    public void write(PublicKey data, OutputStream output) throws IOException {
        try {
            StringBuilder result = new StringBuilder(strings[1]);

            result.append(Base64Format.formatData(data.getEncoded()));
            result.append(strings[0]);
            output.write(StringTools.encode(result.toString(), strings[2]));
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
            tmp[0] = (char) (tmp[0] ^ 25);
        }
        return tmp;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] s) {
        for (int i = 0; i < s.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 25;
                    break;
            }
            s[i] = (char) (s[i] ^ key);
        }
        return new String(s).intern();
    }
}
