/*
 * Serializes a CertificateMap to a stream and reads it back. The layout is an int count, then for
 * each alias a length-prefixed string and the certificate's encoded bytes, then a trailing block
 * of creation times written by the nested DateAssembler. read rebuilds each certificate through a
 * CertificateFactory whose type comes from STRINGS[1], and it keeps the records in stream order so
 * the trailing dates can be paired with them. Both methods close the stream they were given,
 * whether they succeed or fail, and any failure is passed through IOTools.ioException and thrown.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;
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

public class CertificateMapAssembler {

    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

    public static void write(CertificateMap keyMap, OutputStream out) throws IOException {
        try {
            // DateAssembler.write takes its own alias snapshot, so the dates line up with these
            // records only if the map's key order does not change in between.
            String[] aliases = keyMap.getAliases();

            IntCodec.writeBigEndianValue(aliases.length, out);

            for (int i = 0; i < aliases.length; i++) {
                String alias = aliases[i];

                IntStringCodec.writeBigEndianValue(alias, STRINGS[0], out);

                byte[] encoded = keyMap.get(alias).getCertificate().getEncoded();

                // The full array is written from offset 0 with a length prefix, which
                // IntByteArrayCodec.readBigEndianValue reads back in read.
                IntByteArrayCodec.writeBigEndianValue(encoded, 0, encoded.length, out);
            }

            DateAssembler.write(keyMap, out);

        } catch (Throwable e) {
            // Catching Throwable means failures such as certificate-encoding errors also reach
            // callers as the IOException produced here.
            throw IOTools.ioException(e);

        } finally {
            // The stream is closed even on success, so nothing can be appended after the map.
            IOTools.close(out);
        }
    }

    public static CertificateMap read(InputStream in) throws IOException {
        try {
            // The count sizes the entries array; a negative count makes that array creation throw,
            // which the catch below converts.
            int numKeys = IntCodec.readBigEndianValue(in);

            CertificateMap keyMap = new CertificateMap();

            // The map does not keep insertion order, so this array keeps the records in stream
            // order for DateAssembler.read to pair with the dates.
            CertificateRecord[] entries = new CertificateRecord[numKeys];

            CertificateFactory factory = CertificateFactory.getInstance(STRINGS[1]);

            for (int i = 0; i < numKeys; i++) {
                String alias = IntStringCodec.readBigEndianValue(STRINGS[0], in);

                byte[] encodedForm = IntByteArrayCodec.readBigEndianValue(in);

                Certificate certificate = factory.generateCertificate(new ByteArrayInputStream(encodedForm));

                // Each record is stamped with the current time; that date is replaced only if a
                // date block follows.
                entries[i] = new CertificateRecord(certificate);

                keyMap.set(alias, entries[i]);
            }

            DateAssembler.read(entries, in);

            return keyMap;

        } catch (Throwable e) {
            throw IOTools.ioException(e);

        } finally {
            IOTools.close(in);
        }
    }

    private CertificateMapAssembler() {
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2f;
        }
        return chars;
    }

    // Removes the XOR mask from an encoded string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class DateAssembler {

        /**
         * Writes one big-endian long of epoch milliseconds per alias, with no count; the reader
         * relies on the count from the header.
         */
        public static void write(CertificateMap keyMap, OutputStream out) throws IOException {
            String[] aliases = keyMap.getAliases();

            for (int i = 0; i < aliases.length; i++) {
                String alias = aliases[i];

                long creationDate = keyMap.get(alias).getCreationDate().getTime();

                LongCodec.writeBigEndianValue(creationDate, out);
            }
        }

        public static void read(CertificateRecord[] entries, InputStream in) throws IOException {
            // A stream with no bytes left after the certificates is treated as having no date
            // block, and the records keep their construction-time dates.
            if (in.available() == 0) {
                return;
            }
            for (int i = 0; i < entries.length; i++) {
                CertificateRecord entry = entries[i];

                // Dates are taken strictly in order, so the i-th long goes to the i-th certificate
                // read.
                long creationDate = LongCodec.readBigEndianValue(in);

                entry.setCreationDate(new Date(creationDate));
            }
        }

        private DateAssembler() {
        }

    }

}
