/*
 * Reads a text-armored private key file into a KeyPair, leaving the algorithm-specific numbers to
 * subclasses. restoreKeyPair(byte[], String) first parses the text into a Record. splitLines
 * checks the begin and end marker lines and joins continued lines. parseComments collects the
 * leading header lines, and the remaining lines are Base64-decoded into a binary block of
 * length-prefixed fields. An encrypted record is decrypted with a KeyFactory built from the
 * passphrase and this object's CipherFactory, then the subclass's restoreKeyPair(Record) reads the
 * key numbers.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *  SSHComFormat
 *  com.elrorio.inet.ssh.util.keyreader.sshcom
 *
 */
public abstract class SSHComFormat implements KeyPairFormat {
    private static final String beginMarker = xorDecode(toXorChars("")); // NON-NLS
    private static final String endMarker = xorDecode(toXorChars("")); // NON-NLS
    private static final String blank = ""; // NON-NLS
    private static final String continuationMarker = ""; // NON-NLS
    private static final String charset = xorDecode(toXorChars("")); // NON-NLS
    /**
     * Each instance has its own decoder and cipher factory, set up in the constructor before any
     * restore call.
     */
    private final Base64 base64 = new Base64();
    private final CipherFactory cipherFactory = new CipherFactory();
    public static int counter;
    private static final String[] labels = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    protected SSHComFormat() {
        // Registers one entry, built from two label constants and the number 24, with this
        // instance's cipher factory. decrypt later asks the same factory for a decipher by the
        // record's encryption name.
        cipherFactory.add(labels[1], labels[0], 24);
    }

    public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {
        Assert.notNull(data);
        Assert.notNull(passphrase);
        // Parse failures leave here as IllegalArgumentException, not FormatException, because they
        // are thrown before the try block.
        Record record = parseRecord(data);
        try {
            if (record.isEncrypted()) {
                KeyFactory keyFactory = new KeyFactory(passphrase);
                record = record.decrypt(cipherFactory, keyFactory);
            }
            // IOException from reading the key fields and GeneralSecurityException from building
            // the keys both become FormatException with the original message.
            return restoreKeyPair(record).toKeyPair();
        } catch (IOException e) {
            throw new FormatException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new FormatException(e.getMessage());
        }
    }

    /**
     * Subclasses read the algorithm-specific integers from the decrypted record's key bytes and
     * return them as public and private specs.
     */
    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    /**
     * Name that the file's algorithm string, uppercased, must contain. Matching is by substring,
     * so a longer name that includes it also passes.
     */
    protected abstract String getAlgorithm();

    private Record parseRecord(byte[] data) {
        int check = counter;
        try {
            // The whole file is decoded as text in one fixed charset before splitting.
            String[] lines = splitLines(new String(data, charset));
            Map comments = new HashMap();
            // parseComments returns the index of the first line after the header, and every line
            // from there on forms the Base64 body.
            int i = parseComments(lines, comments);
            StringBuffer buffer = new StringBuffer();
            while (i < lines.length) {
                buffer.append(lines[i]);
                i++;
                if (check != 0) {
                    break;
                }
            }
            // The decoded block holds two 32-bit integers that are read only to skip them, then
            // the algorithm name, the encryption name and the key bytes. Each of these three
            // fields is prefixed by its 32-bit length.
            byte[] keyPairData = base64.decode(buffer.toString().toCharArray());
            DataReader reader = new DataReader(new ByteArrayInputStream(keyPairData));
            reader.readInt();
            reader.readInt();
            String algorithm = reader.readString();
            Assert.isTrue(algorithm.toUpperCase().indexOf(getAlgorithm()) != -1, labels[2]);
            String encryptionAlgorithm = reader.readString();
            keyPairData = reader.readStringAsByteArray();
            return new Record(algorithm, encryptionAlgorithm, comments, keyPairData);
        } catch (Exception e) {
            throw new IllegalArgumentException(labels[2]);
        }
    }

    private String[] splitLines(String string) throws IOException {
        int check = counter;
        BufferedReader reader = new BufferedReader(new StringReader(string));
        // The first line must begin with the begin marker. Empty input gives a null line here,
        // which also ends as the IllegalArgumentException raised in parseRecord.
        Assert.isTrue(reader.readLine().startsWith(beginMarker), labels[2]);
        List lines = new ArrayList();
        String lastLine = null;
        String line = reader.readLine();
        while (line != null) {
            // When the previous line ends with the continuation marker, it is replaced by its
            // concatenation with this line, so a field wrapped over several lines becomes one
            // entry.
            if (lastLine != null && lastLine.endsWith(continuationMarker)) {
                // join split lines accordingly
                lines.remove(lines.size() - 1);
                line = lastLine + line;
            }
            lines.add(line);
            lastLine = line;
            line = reader.readLine();
            if (check != 0) {
                break;
            }
        }
        // last line must be the end marker
        String eof = (String) lines.remove(lines.size() - 1);
        Assert.isTrue(eof.startsWith(endMarker), labels[2]);
        return (String[]) lines.toArray(new String[lines.size()]);
    }

    private int parseComments(String[] lines, Map comments) {
        int check = counter;
        int pos = 0;
        int tag = lines[pos].indexOf(blank);
        while (pos < lines.length && tag >= 0) {
            // A header line is split at the first separator: the trimmed text before it is the
            // name and the trimmed text after it the value. The value is the blank constant when
            // the separator is the line's last character, and a repeated name keeps its last
            // value.
            String name = lines[pos].substring(0, tag).trim();
            String value = tag < lines[pos].length() - 1 ? lines[pos].substring(tag + 1).trim() : blank;
            comments.put(name, value);
            pos++;
            tag = lines[pos].indexOf(blank);
            if (check != 0) {
                break;
            }
        }
        return pos;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Equality depends only on the concrete class, so any two instances of the same subclass
        // are equal.
        return getClass().equals(obj.getClass());
    }

    // helpers that decode the XOR-obfuscated string constants
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 85);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 21 :
                    i % 5 == 1 ? 22 :
                            i % 5 == 2 ? 70 :
                                    i % 5 == 3 ? 100 : 85));
        }
        return new String(chars).intern();
    }
}
