/*
 * Implements DataCodec for PublicKeyMap. The stream holds a big-endian alias count, then each
 * alias string in CHARSET followed by its encoded key bytes, then one long creation time per
 * alias. No key algorithm is built in: DataReaders are supplied at construction, and on read each
 * key's bytes are offered to them in order until one succeeds. Both write and read close their
 * stream in finally and wrap any Throwable as an IOException.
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
import java.security.PublicKey;
import java.util.Date;

public class PublicKeyMapCodec implements DataCodec<PublicKeyMap> {

    private static final String CHARSET;

    private static final String codecString = xorToString(toXorChars(""));

    static {
        CHARSET = xorToString(toXorChars(""));
    }

    /**
     * Tried in array order for every key; with an empty array, any read that has at least one
     * alias fails.
     */
    private final DataReader<PublicKey>[] readers;

    public PublicKeyMapCodec(DataReader<PublicKey>... readers) {
        this.readers = readers;
    }

    public void write(PublicKeyMap map, OutputStream output) throws IOException {
        try {
            // Aliases are taken once, and both loops walk the same array, so each creation time is
            // written in the same position as its key.
            String[] aliases = map.getAliases();
            IntCodec.writeBigEndianValue(aliases.length, output);
            for (String alias : aliases) {
                IntStringCodec.writeBigEndianValue(alias, CHARSET, output);
                byte[] encoded = map.get(alias).getKey().getEncoded();
                IntByteArrayCodec.writeBigEndianValue(encoded, output);
            }
            for (String alias : aliases) {
                long time = map.get(alias).getCreationDate().getTime();
                LongCodec.writeBigEndianValue(time, output);
            }
        } catch (Throwable e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(output);
        }
    }

    public PublicKeyMap read(InputStream input) throws IOException {
        try {
            int aliasesLength = IntCodec.readBigEndianValue(input);
            PublicKeyMap publicKeyMap = new PublicKeyMap();
            PublicKeyRecord[] records = new PublicKeyRecord[aliasesLength];
            for (int i = 0; i < aliasesLength; i++) {
                String alias = IntStringCodec.readBigEndianValue(CHARSET, input);
                PublicKey key = readKey(input);
                records[i] = new PublicKeyRecord(key);
                publicKeyMap.set(alias, records[i]);
            }
            // No bytes left after the keys means the times are absent, so each record keeps the
            // current time set by its constructor.
            if (input.available() == 0) {
                return publicKeyMap;
            }
            for (PublicKeyRecord record : records) {
                long time = LongCodec.readBigEndianValue(input);
                record.setCreationDate(new Date(time));
            }
            return publicKeyMap;
        } catch (Throwable e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(input);
        }
    }

    private PublicKey readKey(InputStream input) throws IOException {
        byte[] encoded = IntByteArrayCodec.readBigEndianValue(input);
        // Each reader gets a fresh stream over the same bytes, so a reader that consumes part of
        // them and then fails does not shift what the next reader sees.
        for (DataReader<PublicKey> reader : readers) {
            try {
                return restoreKey(encoded, reader);
            } catch (Exception e) {
                // try the next reader
            }
        }
        // Reached when readers is empty or every reader threw.
        throw new IOException(codecString);
    }

    private PublicKey restoreKey(byte[] encoded, DataReader<PublicKey> reader) throws IOException {
        ByteArrayInputStream input = new ByteArrayInputStream(encoded);
        return reader.read(input);
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 49;
        }
        return chars;
    }

    private static String xorToString(char[] encStr) {
        for (int i = 0, encStrLength = encStr.length; i < encStrLength; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 75;
                    break;
                case 1:
                    xor = 24;
                    break;
                case 2:
                    xor = 96;
                    break;
                case 3:
                    xor = 98;
                    break;
                default:
                    xor = 49;
                    break;
            }
            encStr[i] = (char) (encStr[i] ^ xor);
        }
        return new String(encStr).intern();
    }

}
