/*
 * Serializes a PublicKeyMap to a stream and reads it back in one fixed order. The stream holds a
 * big-endian alias count, then each alias string followed by its encoded key, then one big-endian
 * long creation time per alias in the same alias order. write and read each close the stream they
 * are given in finally, and rethrow any failure as an IOException through IOTools. KeyAssembler
 * handles the key bytes, rebuilding keys by trying each name in SUPPORTED_ALGORITHMS, and
 * DateAssembler handles the trailing block of times.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.primitive.IntByteArrayCodec;
import com.elrorio.util.io.primitive.IntCodec;
import com.elrorio.util.io.primitive.IntStringCodec;
import com.elrorio.util.io.primitive.LongCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

public class PublicKeyMapAssembler {

    /**
     * Algorithm names tried in array order when a key is rebuilt; the first one whose KeyFactory
     * accepts the spec is used.
     */
    private static final String[] SUPPORTED_ALGORITHMS;

    /**
     * Passed to IntStringCodec with every alias on both write and read, so both directions must
     * use this same value.
     */
    private static final String assemblerString = xorToString(toXorChars(""));

    static {
        SUPPORTED_ALGORITHMS = new String[]{
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
        };
    }

    public static void write(PublicKeyMap map, OutputStream output) throws IOException {
        try {
            // Aliases are captured once, so the count written next matches the entries that
            // follow. DateAssembler.write calls getAliases again, so the map must not change
            // during write, or the times will not line up with the keys.
            String[] aliases = map.getAliases();
            IntCodec.writeBigEndianValue(aliases.length, output);
            for (String alias : aliases) {
                IntStringCodec.writeBigEndianValue(alias, assemblerString, output);
                KeyAssembler.write(map.get(alias).getKey(), output);
            }
            DateAssembler.write(map, output);
        } catch (Throwable e) {
            // Any Throwable, including a runtime error from a missing record, leaves this method
            // as an IOException.
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(output);
        }
    }

    public static PublicKeyMap read(InputStream input) throws IOException {
        try {
            int aliasesLength = IntCodec.readBigEndianValue(input);
            PublicKeyMap publicKeyMap = new PublicKeyMap();
            // Records are kept in read order so the creation times that follow, which use the same
            // order, can be matched to them by index.
            PublicKeyRecord[] records = new PublicKeyRecord[aliasesLength];
            for (int i = 0; i < aliasesLength; i++) {
                String alias = IntStringCodec.readBigEndianValue(assemblerString, input);
                PublicKey key = KeyAssembler.read(input);
                // The one-argument constructor stamps the current time, and that time remains if
                // no time block follows.
                records[i] = new PublicKeyRecord(key);
                publicKeyMap.set(alias, records[i]);
            }
            DateAssembler.read(records, input);
            return publicKeyMap;
        } catch (Throwable e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(input);
        }
    }

    private PublicKeyMapAssembler() {
    }

    /**
     * Writes a key as its encoded bytes and reads those bytes back as an X.509 key spec.
     */
    public static class KeyAssembler {

        private static final String keyAssemblerString = xorToString(toXorChars(""));

        public static void write(PublicKey key, OutputStream output) throws IOException {
            byte[] encoded = key.getEncoded();
            IntByteArrayCodec.writeBigEndianValue(encoded, 0, encoded.length, output);
        }

        public static PublicKey read(InputStream input) throws IOException {
            byte[] encoded = IntByteArrayCodec.readBigEndianValue(input);
            try {
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encoded);
                // Example: with three algorithms, if the first KeyFactory rejects the spec,
                // generateKey returns null and the second is tried. Only when all three return
                // null does the loop fall through to the exception.
                for (String supportedAlgorithm : SUPPORTED_ALGORITHMS) {
                    PublicKey publicKey = generateKey(keySpec, supportedAlgorithm);
                    if (publicKey != null) {
                        return publicKey;
                    }
                }
                // Thrown inside the try so that the catch below wraps it as an IOException, like
                // the other failures.
                throw new Exception(keyAssemblerString);
            } catch (Exception e) {
                throw IOTools.ioException(e);
            }
        }

        /**
         * Any failure, whether an unknown algorithm or a spec the factory rejects, comes back as
         * null so the caller can move on to the next algorithm.
         */
        private static PublicKey generateKey(KeySpec keySpec, String algorithm) {
            try {
                KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
                return keyFactory.generatePublic(keySpec);
            } catch (Exception e) {
                return null;
            }
        }

        private KeyAssembler() {
        }

        private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 64;
            }
            return chars;
        }

        private static String xorToString(char[] encStr) {
            for (int i = 0, encStrLength = encStr.length; i < encStrLength; i++) {
                int xor;
                switch (i % 5) {
                    case 0:
                        xor = 43;
                        break;
                    case 1:
                        xor = 103;
                        break;
                    case 2:
                        xor = 65;
                        break;
                    case 3:
                        xor = 72;
                        break;
                    default:
                        xor = 64;
                        break;
                }
                encStr[i] = (char) (encStr[i] ^ xor);
            }
            return new String(encStr).intern();
        }

    }

    public static class DateAssembler {

        public static void write(PublicKeyMap map, OutputStream output) throws IOException {
            String[] aliases = map.getAliases();
            for (String alias : aliases) {
                long time = map.get(alias).getCreationDate().getTime();
                LongCodec.writeBigEndianValue(time, output);
            }
        }

        /**
         * When no bytes are available, the times are treated as absent and each record keeps the
         * time it was built with. Otherwise exactly one long is read per record, in order.
         */
        public static void read(PublicKeyRecord[] records, InputStream input) throws IOException {
            if (input.available() == 0) {
                return;
            }
            for (int i = 0; i < records.length; i++) {
                long time = LongCodec.readBigEndianValue(input);
                records[i].setCreationDate(new Date(time));
            }
        }

        private DateAssembler() {
        }

    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 104;
        }
        return chars;
    }

    private static String xorToString(char[] encStr) {
        for (int i = 0, encStrLength = encStr.length; i < encStrLength; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 91;
                    break;
                case 1:
                    xor = 8;
                    break;
                case 2:
                    xor = 41;
                    break;
                case 3:
                    xor = 103;
                    break;
                default:
                    xor = 104;
                    break;
            }
            encStr[i] = (char) (encStr[i] ^ xor);
        }
        return new String(encStr).intern();
    }

}
