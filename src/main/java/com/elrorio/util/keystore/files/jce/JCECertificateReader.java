/*
 * Parses one certificate from a stream with a CertificateFactory of the configured type, taken
 * from the named provider when one is valid and from the default lookup otherwise. Lookup or parse
 * failures come out as IOException.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class JCECertificateReader implements DataReader<Certificate> {

    private final String type;
    private final String provider;

    public JCECertificateReader(String type, String provider) {
        // The type is mandatory. A null or invalid provider is tolerated and means the default
        // lookup.
        Assert.notNull(type);

        this.type = type;
        this.provider = provider;
    }

    public Certificate read(InputStream input) throws IOException {
        try {
            CertificateFactory certificateFactory;
            
            // The factory is resolved on each call, so a provider installed after construction is
            // still picked up.
            if (StringTools.isValidString(provider)) {
                certificateFactory = CertificateFactory.getInstance(type, provider);
            } else {
                certificateFactory = CertificateFactory.getInstance(type);
            }
            
            // Only a single certificate is produced; JCECertificateChainReader is the reader that
            // returns every certificate in the stream.
            return certificateFactory.generateCertificate(input);
        } catch(Exception e) {
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(strings[0]).append(type).append('\'');
        // An unset provider prints as "null".
        sb.append(strings[1]).append(provider).append('\'');
        sb.append('}');

        return sb.toString();
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();

        // Only one-character inputs receive this XOR.
        if (chars.length == 1) chars[0] ^= 0x40;

        return chars;
    }

    /**
     * Same scheme as the sibling readers: an XOR by index modulo 5 with this class's masks, then
     * interning.
     */
    private static String decode(char[] chars) {
        int mask = 64;


        for (int i = 0, len = chars.length; i < len; i++) {
            switch(i % 5) {
                case 0: mask = 0x1d; break;
                case 1: mask = 0x7a; break;
                case 2: mask = 0x2c; break;
                case 3: mask = 0x27; break;
                default:
                    mask = 0x40;
            }

            chars[i] ^= mask;
        }

        return new String(chars).intern();
    }

    private static final String[] strings = new String[] {
        decode(toXorChars("")),
        decode(toXorChars(""))
    };
}
