/*
 * Implements DataCodec for CertificateMap. The layout is an int count, then for each alias a
 * length-prefixed string in CHARSET and its encoded certificate, then one long creation time per
 * alias in that same order. read regenerates the certificates through a CertificateFactory of
 * certificateType. When no bytes remain after the certificates, read keeps the dates set when the
 * records were constructed. Streams are closed in finally, and failures are converted by
 * IOTools.ioException and thrown.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntByteArrayCodec;
import com.elrorio.util.io.primitive.IntCodec;
import com.elrorio.util.io.primitive.IntStringCodec;
import com.elrorio.util.io.primitive.LongCodec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;

public class CertificateMapCodec implements DataCodec<CertificateMap> {

    private static final String certificateType = decode(toChars(""));
    private static final String CHARSET = decode(toChars(""));

    public void write(CertificateMap keyMap, OutputStream out) throws IOException {
        try {
            // One snapshot serves both loops, so the date section is in exactly the same order as
            // the certificate section.
            String[] aliases = keyMap.getAliases();

            IntCodec.writeBigEndianValue(aliases.length, out);

            for (String alias : aliases) {
                IntStringCodec.writeBigEndianValue(alias, CHARSET, out);

                Certificate certificate = keyMap.get(alias).getCertificate();

                IntByteArrayCodec.writeBigEndianValue(certificate.getEncoded(), out);
            }

            // Every record needs a non-null creation date here; a record made with
            // CertificateRecord's no-argument constructor has none, and the resulting exception is
            // converted below.
            for (String alias : aliases) {
                long creationDate = keyMap.get(alias).getCreationDate().getTime();

                LongCodec.writeBigEndianValue(creationDate, out);
            }

        } catch (Throwable e) {
            throw IOTools.ioException(e);

        } finally {
            // Closes the caller's stream even on success.
            IOTools.close(out);
        }
    }

    public CertificateMap read(InputStream in) throws IOException {
        try {
            int numKeys = IntCodec.readBigEndianValue(in);

            CertificateMap keyMap = new CertificateMap();

            // Kept alongside the map so the date loop can walk the records in stream order.
            CertificateRecord[] entries = new CertificateRecord[numKeys];

            CertificateFactory factory = CertificateFactory.getInstance(certificateType);

            for (int i = 0; i < numKeys; i++) {
                String alias = IntStringCodec.readBigEndianValue(CHARSET, in);

                byte[] encodedForm = IntByteArrayCodec.readBigEndianValue(in);

                Certificate certificate = factory.generateCertificate(new ByteArrayInputStream(encodedForm));

                // Stamped with the current time until a stored date overwrites it.
                entries[i] = new CertificateRecord(certificate);

                keyMap.set(alias, entries[i]);
            }

            // A stream that ends right after the certificates returns the map with
            // construction-time dates.
            if (in.available() == 0) {
                return keyMap;
            }

            // Reads one 8-byte long per record; for example, three certificates are followed by 24
            // bytes of dates.
            for (CertificateRecord entry : entries) {
                long creationDate = LongCodec.readBigEndianValue(in);

                entry.setCreationDate(new Date(creationDate));
            }

            return keyMap;

        } catch (Throwable e) {
            throw IOTools.ioException(e);

        } finally {
            IOTools.close(in);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input has its character XORed with 0x3c.
        if (chars.length == 1) {
            chars[0] ^= 0x3c;
        }
        return chars;
    }

    // Removes the XOR mask from an encoded string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters.
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
