/*
 * Encodes a KeyPairMap as a big-endian alias count, one block per alias, and then one creation
 * time per alias. Each alias block holds the alias string, the public and private key encodings,
 * and the certificate chain. On read, the stored public encoding is skipped. The private encoding
 * is offered to the configured DataReader instances in turn, and the first one that succeeds
 * supplies the KeyPair. Both directions must walk the parts in the same order, because nothing in
 * the stream marks where one part ends and the next begins beyond the length prefixes.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.io.primitive.IntByteArrayCodec;
import com.elrorio.util.io.primitive.IntCodec;
import com.elrorio.util.io.primitive.IntStringCodec;
import com.elrorio.util.io.primitive.LongCodec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;

public class KeyPairMapCodec implements DataCodec<KeyPairMap> {

	/**
	 * Character set name for alias strings, used by both read and write. Changing it alters how
	 * existing streams decode.
	 */
	private static final String CHARSET =
		xorToString(xorToChars(""));
    /**
     * Tried in array order for every entry. An empty array makes every key pair read fail.
     */
    private final DataReader<KeyPair>[] readers;

    public KeyPairMapCodec(DataReader<KeyPair>... readers) {
        this.readers = readers;
    }

    public void write(KeyPairMap keyPairMap, OutputStream outputStream) throws IOException {
		try {
            String aliases[] = keyPairMap.getAliases();

            IntCodec.writeBigEndianValue(aliases.length, outputStream);

            for (String alias : aliases) {
                IntStringCodec.writeBigEndianValue(alias, CHARSET, outputStream);

                KeyPairRecord record = keyPairMap.get(alias);

                write(record.getKeyPair(), outputStream);
                write(record.getCertificates(), outputStream);
            }

            // Times follow all the alias blocks in the same alias order, so read can match them to
            // records by position.
            for (String alias : aliases) {
                KeyPairRecord keyPairRecord = keyPairMap.get(alias);
                long creationTime = keyPairRecord.getCreationDate().getTime();

                LongCodec.writeBigEndianValue(creationTime, outputStream);
            }
        }
        catch (Throwable e) {
            // Any Throwable, including runtime exceptions from the key and certificate classes, is
            // rethrown as the IOException built by IOTools.ioException.
            throw IOTools.ioException(e);
        }
    }

    public KeyPairMap read(InputStream inputStream) throws IOException {
        try {
            int aliasCount = IntCodec.readBigEndianValue(inputStream);
            KeyPairMap keyPairMap = new KeyPairMap();

            // Records are also held by index because the trailing times are applied by position,
            // not by alias.
            KeyPairRecord keyPairRecords[] = new KeyPairRecord[aliasCount];

            for (int i = 0; i < aliasCount; i++) {
                String alias = IntStringCodec.readBigEndianValue(CHARSET, inputStream);

                KeyPair keyPair = readKeyPair(inputStream);
                Certificate certificates[] = readCertificates(inputStream);

                keyPairRecords[i] = new KeyPairRecord(keyPair, certificates);
                // A repeated alias replaces the earlier record in the map, but the array keeps
                // both, so the date block still lines up.
                keyPairMap.set(alias, keyPairRecords[i]);
            }

            // Older streams carry no creation dates.
            if (inputStream.available() == 0) {
                // Returning here leaves every record without a date set by this method.
                return keyPairMap;
            }

            for (KeyPairRecord keyPairRecord : keyPairRecords) {
                long creationTime = LongCodec.readBigEndianValue(inputStream);
                keyPairRecord.setCreationDate(new Date(creationTime));
            }

            return keyPairMap;
        }
        catch (Throwable e) {
            throw IOTools.ioException(e);
        }
    }

    private void write(KeyPair keyPair, OutputStream outputStream) throws IOException {
        IntByteArrayCodec.writeBigEndianValue(keyPair.getPublic().getEncoded(), outputStream);
        IntByteArrayCodec.writeBigEndianValue(keyPair.getPrivate().getEncoded(), outputStream);
    }

    // Skips the public key and restores the pair from the private key with the first reader that accepts it.
    private KeyPair readKeyPair(InputStream outputStream) throws Exception {
        IntByteArrayCodec.readBigEndianValue(outputStream);
        byte[] bytes = IntByteArrayCodec.readBigEndianValue(outputStream);

        // Each attempt gets a fresh stream over the same bytes, so a reader that fails partway
        // through does not disturb the next one. Exceptions from failing readers are discarded.
        for (DataReader<KeyPair> reader : readers) {
            try {
                return read(bytes, reader);
            } catch (Exception ignore) {}
        }

        // Reached only when every reader threw or no readers were configured.
        throw new IOException(messages[0]);
    }

    private KeyPair read(byte[] bytes, DataReader<KeyPair> reader) throws Exception {
        return reader.read(new ByteArrayInputStream(bytes));
    }

    private void write(Certificate[] certificates, OutputStream outputStream) throws Exception {
        IntCodec.writeBigEndianValue(certificates.length, outputStream);
        for (Certificate certificate : certificates) {
            IntByteArrayCodec.writeBigEndianValue(certificate.getEncoded(), outputStream);
        }
    }

    private Certificate[] readCertificates(InputStream inputStream) throws Exception {
        // The certificate type name passed to getInstance comes from the second messages entry. An
        // unsupported name throws here, before any certificate bytes are read.
        CertificateFactory certificateFactory = CertificateFactory.getInstance(messages[1]);
        // A negative count makes this allocation throw. A count of zero gives an empty chain.
        Certificate[] certificates = new Certificate[IntCodec.readBigEndianValue(inputStream)];

        for (int i = 0; i < certificates.length; i++) {
            byte[] bytes = IntByteArrayCodec.readBigEndianValue(inputStream);
            certificates[i] =
                certificateFactory.generateCertificate(new ByteArrayInputStream(bytes));
        }

        return certificates;
    }

    private static final String[] messages = new String[] {
        xorToString(xorToChars("")),
        xorToString(xorToChars("")),
    };

	// Decodes the obfuscated string constants.
	private static char[] xorToChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length == 1) chars[0] ^= '`';
		return chars;
	}

	private static String xorToString(char[] input) {
		char[] result = input;

		for (int i = 0, len = input.length; i < len; i++) {
			int s = input[i];
			int r = (s ^ (i % 5 == 0 ? 0x10 : (i % 5 == 1 ? 0xe : (i % 5 == 2 ? 0x6a : (i % 5 == 3 ? 0x5c : 0x60)))));
			result[i] = (char) r;
		}

		return new String(result).intern();
	}
}
