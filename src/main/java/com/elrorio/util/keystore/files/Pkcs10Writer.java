/*
 * Writes a PKCS#10 certification request to a caller-supplied stream as text: strings[2], the
 * Base64 form of the request's encoding, then strings[1] and strings[3]. The text is turned into
 * bytes by StringTools.encode with strings[0] and written in one call, and the stream stays open
 * for the caller.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Base64Format;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataWriter;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.jce.PKCS10CertificationRequest;

public class Pkcs10Writer implements DataWriter<PKCS10CertificationRequest> {

    private static final String[] strings;

    public void write(PKCS10CertificationRequest data, OutputStream output) throws IOException {
        StringBuilder result = new StringBuilder(strings[2]);

        result.append(Base64Format.formatData(data.getEncoded()))
                .append(strings[1]);
        result.append(strings[3]);
        // Unlike PemCertificateWriter, no exception is wrapped here; anything thrown by encoding
        // or by the stream propagates as is.
        output.write(StringTools.encode(result.toString(), strings[0]));
    }

    static {
        strings = new String[]{decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};
    }

    private static char[] prepare(String s) {
        char[] tmp = s.toCharArray();
        if (tmp.length == 1) {
            tmp[0] = (char) (tmp[0] ^ 100);
        }
        return tmp;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] s) {
        for (int i = 0; i < s.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 100;
                    break;
            }
            s[i] = (char) (s[i] ^ key);
        }
        return new String(s).intern();
    }
}
