/*
 * Serializes a KeyPairMap to a byte stream and reads it back. The stream has three parts in order:
 * a big-endian alias count, then one block per alias, then one creation time per alias. Each alias
 * block holds the alias string, then the key pair as length-prefixed public and private key
 * encodings, then the certificate chain. The nested assemblers each handle one part. read depends
 * on consuming the parts in exactly the order write produced them. A stream that ends right after
 * the alias blocks still reads, but no creation dates are set on its records.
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
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

/**
 * <code>KeyPairMapAssembler</code> is an assembler implementation that reads and
 * writes the {@link KeyPairMap keypair map} to an
 * {@link InputStream input stream} and {@link OutputStream output stream}.
 *
 */
public class KeyPairMapAssembler {

    /**
     * Character set name passed to IntStringCodec for every alias string. Both read and write use
     * it, so changing it makes streams that were already written decode to different aliases.
     */
    private static final String charset = xorToString(xorToChars(""));

    /**
     * Writes the specified <code>keyPairMap</code> to the specified
     * <code>outputStream</code>.
     *
     * @param keyPairMap the keypair map to write
     * @param outputStream the destination for writing output
     * @throws IOException if an IO error occurred while invoking methods on the
     *         <code>outputStream</code>
     */
    public static void write(KeyPairMap keyPairMap, OutputStream outputStream) throws IOException {
        try {
            // This array fixes the entry order for the whole stream, and the count written next
            // must equal the number of alias blocks that follow.
            String aliases[] = keyPairMap.getAliases();

            IntCodec.writeBigEndianValue(aliases.length, outputStream);

            for (String alias : aliases) {
                IntStringCodec.writeBigEndianValue(
                    alias, charset, outputStream
                );

                // get checks that the alias is present. Any failure there is caught by the
                // Throwable handler below and rethrown as an IOException.
                KeyPairRecord record = keyPairMap.get(alias);

                // Within each block the key pair comes before the certificates, and read consumes
                // them in the same order.
                KeyPairAssembler.write(record.getKeyPair(), outputStream);
                CertificateAssembler.write(record.getCertificates(), outputStream);
            }

            // Creation times go after every alias block rather than inside each one, so streams
            // without this trailing block stay readable. For a map with aliases A and B the stream
            // is: count 2, block A, block B, time A, time B.
            DateAssembler.write(keyPairMap, outputStream);
        }
        catch (Throwable e) {
            // Catching Throwable means any failure, including runtime exceptions from the codecs
            // or the security classes, reaches the caller as the IOException built by
            // IOTools.ioException.
            throw IOTools.ioException(e);
        }
    }

    /**
     * Reads a new <code>KeyPairMap</code> instance from the specified
     * <code>inputStream</code>.
     *
     * @param inputStream the source for reading input
     * @return the key pair map
     * @throws IOException if an IO error occurred while invoking methods on the
     *         <code>inputStream</code>
     */
    public static KeyPairMap read(InputStream inputStream) throws IOException {
        try {
            // The count sizes the record array. A negative value makes that allocation throw, and
            // the handler below turns the error into an IOException.
            int aliasCount = IntCodec.readBigEndianValue(inputStream);
            KeyPairMap keyPairMap = new KeyPairMap();

            // Records are kept by position as well as in the map because the trailing dates are
            // matched to entries by index, not by alias.
            KeyPairRecord keyPairRecords[] = new KeyPairRecord[aliasCount];

            for (int i = 0; i < aliasCount; i++) {
                String alias = IntStringCodec.readBigEndianValue(
                    charset, inputStream
                );

                KeyPair keyPair = KeyPairAssembler.read(inputStream);
                Certificate certificates[] = CertificateAssembler.read(
                    inputStream
                );

                keyPairRecords[i] = new KeyPairRecord(
                    keyPair, certificates
                );

                // set replaces an earlier record under a repeated alias. The map can then hold
                // fewer entries than aliasCount, while the array still holds every record and so
                // still lines up with the date block.
                keyPairMap.set(alias, keyPairRecords[i]);
            }

            // Dates can only be applied after every block has been read, because they follow the
            // last block in the stream.
            DateAssembler.read(keyPairRecords, inputStream);
            return keyPairMap;
        }
        catch (Throwable e) {
            throw IOTools.ioException(e);
        }
    }

    private KeyPairMapAssembler() { }

    // Decodes the obfuscated string constants.
    private static char[] xorToChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x1c;
        return chars;
    }

    /**
     * XORs each character with one of five constants, chosen by its index modulo 5. The input
     * array is changed in place, and the interned result is returned.
     */
    private static String xorToString(char[] input) {
        char[] result = input;

        for (int i = 0, len = input.length; i < len; i++) {
            int s = input[i];
            int r = (s ^ (i % 5 == 0 ? 0x3 : (i % 5 == 1 ? 0xa : (i % 5 == 2 ? 0x70 : (i % 5 == 3 ? 0x7 : 0x1c)))));
            result[i] = (char) r;
        }

        return new String(result).intern();
    }

    /**
     * Writes and reads the trailing block of creation times: one big-endian long of epoch
     * milliseconds per entry.
     */
    public static class DateAssembler {

        public static void write(KeyPairMap keyPairMap, OutputStream outputStream)
            throws IOException {

            // getAliases is called a second time here. The times line up with the alias blocks
            // only if the map's alias order has not changed since those blocks were written.
            String aliases[] = keyPairMap.getAliases();

            for (String alias : aliases) {
                KeyPairRecord keyPairRecord = keyPairMap.get(alias);
                long creationTime = keyPairRecord.getCreationDate().
                    getTime();

                LongCodec.writeBigEndianValue(
                    creationTime, outputStream
                );
            }
        }

        public static void read(KeyPairRecord keyPairRecords[], InputStream inputStream)
            throws IOException {

            // Older streams carry no creation dates.
            if (inputStream.available() == 0) {
                // A zero result from available() is the only signal that the block is absent. If
                // any bytes remain, one long per record is expected.
                return;
            }

            // Reads exactly one long per record, in array order, which is the order the alias
            // blocks appeared in.
            for (KeyPairRecord keyPairRecord : keyPairRecords) {
                long creationTime = LongCodec.readBigEndianValue(
                    inputStream
                );

                keyPairRecord.setCreationDate(new Date(creationTime));
            }
        }

        private DateAssembler() { }
    }

    /**
     * Stores a certificate chain as a big-endian count followed by each certificate's encoding
     * with a length prefix.
     */
    public static class CertificateAssembler {

        /**
         * Type name given to CertificateFactory.getInstance on read. Certificates are rebuilt by
         * parsing their encodings with that factory.
         */
        private static final String certificateType = xorToString(xorToChars(""));

        public static void write(Certificate certificates[], OutputStream outputStream)
            throws IOException, CertificateEncodingException {

            IntCodec.writeBigEndianValue(certificates.length, outputStream);
            for (Certificate certificate : certificates) {
                // getEncoded can throw CertificateEncodingException. This method declares it, and
                // the outer write turns it into an IOException.
                byte encoding[] = certificate.getEncoded();

                IntByteArrayCodec.writeBigEndianValue(
                    encoding, 0, encoding.length, outputStream
                );
            }
        }

        public static Certificate[] read(InputStream inputStream)
            throws IOException, CertificateException {

            // A new factory is fetched on every call. An unsupported type name makes getInstance
            // throw a CertificateException.
            CertificateFactory certificateFactory =
                CertificateFactory.getInstance(certificateType);

            int length = IntCodec.readBigEndianValue(inputStream);
            // A count of zero yields an empty chain.
            Certificate certificates[] = new Certificate[length];

            for (int i = 0; i < certificates.length; i++) {
                byte encoding[] = IntByteArrayCodec.
                    readBigEndianValue(inputStream);

                // Each encoding gets its own stream, so the factory parses exactly one certificate
                // from it.
                certificates[i] = certificateFactory.generateCertificate(
                    new ByteArrayInputStream(encoding)
                );
            }

            return certificates;
        }

        private CertificateAssembler() { }

        private static char[] xorToChars(String input) {
            char[] chars = input.toCharArray();
            if (chars.length == 1) chars[0] ^= ',';
            return chars;
        }
    
        private static String xorToString(char[] input) {
            char[] result = input;
    
            for (int i = 0, len = input.length; i < len; i++) {
                int s = input[i];
                int r = (s ^ (i % 5 == 0 ? 0x43 : (i % 5 == 1 ? 0x14 : (i % 5 == 2 ? 0x47 : (i % 5 == 3 ? 0x1e : 0x2c)))));
                result[i] = (char) r;
            }
    
            return new String(result).intern();
        }
    }

    /**
     * Stores a key pair as two length-prefixed encodings, public key first and private key second.
     * read rebuilds each key from its encoding with a KeyFactory.
     */
    public static class KeyPairAssembler {

        /**
         * Algorithm names used by both restore methods: index 1 is tried first and index 0 is the
         * fallback.
         */
        private static final String algorithms[] = new String[] {
            xorToString(xorToChars("")), xorToString(xorToChars(""))
        };

        public static void write(KeyPair keyPair, OutputStream outputStream)
            throws IOException {

            byte buffer[];

            // read parses these bytes as an X.509 public key encoding and a PKCS#8 private key
            // encoding. Keys whose getEncoded produces another format will not restore.
            buffer = keyPair.getPublic().getEncoded();
            IntByteArrayCodec.writeBigEndianValue(
                buffer, 0, buffer.length, outputStream
            );

            buffer = keyPair.getPrivate().getEncoded();
            IntByteArrayCodec.writeBigEndianValue(
                buffer, 0, buffer.length, outputStream
            );
        }

        public static KeyPair read(InputStream inputStream)
            throws IOException {

            PublicKey publicKey = restorePublicKey(
                IntByteArrayCodec.readBigEndianValue(inputStream)
            );

            PrivateKey privateKey = restorePrivateKey(
                IntByteArrayCodec.readBigEndianValue(inputStream)
            );

            return new KeyPair(publicKey, privateKey);
        }

        private KeyPairAssembler() { }

        private static PublicKey restorePublicKey(byte encoding[])
            throws IOException {

            try {
                X509EncodedKeySpec keySpec;
                keySpec = new X509EncodedKeySpec(encoding);
    
                // generateKey returns null when the first factory cannot parse the spec, and that
                // triggers the fallback. If both attempts fail, this method returns null instead
                // of throwing.
                PublicKey publicKey = generateKey(keySpec, algorithms[1]);
                if (publicKey == null)
                    publicKey = generateKey(keySpec, algorithms[0]);
    
                return publicKey;
            }
            catch (Exception e) {
                throw IOTools.ioException(e);
            }
        }

        /**
         * Swallows every failure, whether the algorithm is unknown or the factory rejects the
         * spec, and signals it with null.
         */
        private static PublicKey generateKey(KeySpec keySpec, String algorithm) {
            try {
                KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
                return keyFactory.generatePublic(keySpec);
            }
            catch (Exception e) {
                return null;
            }
        }

        private static PrivateKey restorePrivateKey(byte encoding[])
            throws IOException {

            try {
                PKCS8EncodedKeySpec encodedKeySpec;
                encodedKeySpec = new PKCS8EncodedKeySpec(encoding);
    
                // The same two-step attempt as restorePublicKey. If neither algorithm accepts the
                // PKCS#8 bytes, the result is null.
                PrivateKey privateKey = getPrivateKey(encodedKeySpec, algorithms[1]);
                if (privateKey == null)
                    privateKey = getPrivateKey(encodedKeySpec, algorithms[0]);
    
                return privateKey;
            }
            catch (Exception e) {
                throw IOTools.ioException(e);
            }
        }

        private static PrivateKey getPrivateKey(PKCS8EncodedKeySpec encodedKeySpec, String algorithm) {
            try {
                KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
                return keyFactory.generatePrivate(encodedKeySpec);
            }
            catch (Exception e) {
                return null;
            }
        }

        private static char[] xorToChars(String input) {
            char[] chars = input.toCharArray();
            if (chars.length == 1) chars[0] ^= 'K';
            return chars;
        }
    
        private static String xorToString(char[] input) {
            char[] result = input;
    
            for (int i = 0, len = input.length; i < len; i++) {
                int s = input[i];
                int r = (s ^ (i % 5 == 0 ? 0x8 : (i % 5 == 1 ? 0x49 : (i % 5 == 2 ? 0x28 : (i % 5 == 3 ? 0x1b : 0x4b)))));
                result[i] = (char) r;
            }
    
            return new String(result).intern();
        }
    }
}
