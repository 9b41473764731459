/*
 * Reads a PEM-style private key text into a KeyPair, leaving the binary field layout to
 * subclasses. The bytes are decoded as text, checked for begin and end markers naming the
 * subclass's algorithm, and searched for cipher and IV header lines; the rest is Base64-decoded
 * into a Record. When the record is encrypted, a KeyFactory built from the passphrase and the
 * header IV decrypts it through this instance's CipherFactory. The subclass then turns the plain
 * data into a KeyPairSpec. Parse errors become IllegalArgumentException, while I/O and crypto
 * failures become FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

public abstract class OpenSSHFormat implements KeyPairFormat {

    private final Base64 base64 = new Base64();
    private final CipherFactory cipherFactory;


    protected OpenSSHFormat() {
        // Each format gets its own CipherFactory rather than the global one, holding a single
        // entry with a key size of 24, which KeyFactory reads as 24 bytes.
        cipherFactory = new CipherFactory();
        cipherFactory.add(messages[2], messages[1], 24);
    }


    public KeyPair restoreKeyPair(byte[] bytes, String passphrase) throws FormatException {
        Assert.notNull(bytes);
        Assert.notNull(passphrase);


        // Called outside the try, so malformed text reaches the caller as IllegalArgumentException
        // rather than FormatException.
        Record record = parseRecord(bytes);
        
        try {
            if (record.isEncrypted()) {
                KeyFactory keyFactory = new KeyFactory(passphrase, record.getIv());
                // The decrypted Record replaces the parsed one, so the subclass call below always
                // receives plain data.
                record = record.decrypt(cipherFactory, keyFactory);
            }

            return restoreKeyPair(record).toKeyPair();
        } catch (IOException e) {
            throw new FormatException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new FormatException(e.getMessage());
        }
    }


    protected abstract String getAlgorithm();

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;


    private Record parseRecord(byte[] bytes) {
        try {
            String[] body = extractBody(new String(bytes, charsetName));
            
            String cipherName = findValue(cipherNameHeader, body);
            String[] cipherFields = StringTools.split(cipherName, "", false);
            // A value that splits into fewer than two fields leaves the cipher algorithm empty.
            String cipherAlgorithm = cipherFields.length >= 2 ? cipherFields[0] : "";


            String ivHeaderValue = findValue(ivHeader, body);
            String[] ivHeaderFields = StringTools.split(ivHeaderValue, "", false);
            // Without two fields, the IV algorithm falls back to messages[3] and the IV becomes an
            // empty byte array.
            String ivAlgorithm = ivHeaderFields.length >= 2 ? ivHeaderFields[0] : messages[3];
            byte[] iv = ivHeaderFields.length >= 2 ? hexToBytes(ivHeaderFields[1].trim()) : new byte[0];

            byte[] keyPairData = decodeBody(body);

            return new Record(getAlgorithm(), cipherAlgorithm, ivAlgorithm, iv, keyPairData);
        } catch (Exception e) {
            throw new IllegalArgumentException(messages[0]);
        }
    }

    // returns the lines between the begin and end markers
    private String[] extractBody(String contents) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(contents));
        String line = reader.readLine();
        // An empty input gives a null first line, which throws here and is caught by parseRecord.
        Assert.isTrue(line.startsWith(beginPrefix + getAlgorithm() + markerSuffix), messages[0]);

        List result = new ArrayList();
        line = reader.readLine();

        while (line != null) {
            result.add(line);
            line = reader.readLine();
        }

        // The end marker must be the very last line read; if nothing follows the begin line,
        // remove(-1) throws instead.
        line = (String)result.remove(result.size() - 1);
        Assert.isTrue(line.startsWith(endPrefix + getAlgorithm() + markerSuffix), messages[0]);

        return (String[])result.toArray(new String[result.size()]);
    }

    /**
     * Only the first matching line counts; an absent header yields emptyValue rather than null.
     */
    private String findValue(String header, String[] body) {
        for (int i=0; i<body.length; i++) {
            if (body[i].startsWith(header)) {
                return body[i].substring(header.length()).trim();
            }
        }

        return emptyValue;
    }

    /**
     * Each byte takes two hex digits, so "0aff" gives 0x0a and 0xff; an odd-length string fails on
     * its last pair.
     */
    private byte[] hexToBytes(String hex) {
        byte[] result = new byte[hex.length()/2];

        for (int i=0; i<hex.length(); i+=2) {
            result[i/2] = (byte)Integer.parseInt(hex.substring(i, i + 2), 16);
        }

        return result;
    }

    // skips the header lines and decodes the remaining Base64 text
    private byte[] decodeBody(String[] body) {
        StringBuffer encoded = new StringBuffer();
        int i = 0;

        // Header lines are recognised only while they form an unbroken run at the start; from the
        // first line without emptyMarker onward, every remaining line is treated as Base64.
        while (i < body.length && body[i].indexOf(emptyMarker) >= 0) {
            i++;
        }

        while (i < body.length) {
            encoded.append(body[i++]);
        }

        return base64.decode(encoded.toString().toCharArray());
    }

    @Override
    public boolean equals(Object o) {
        // No fields are compared: any two instances of the same concrete subclass are equal, and
        // instances of different subclasses never are.
        if (this == o) {
            return true;
        }
        
        if (o == null) {
            return false;
        }

        return getClass().equals(o.getClass());
    }


    private static final String charsetName = decodeXor(toXorChars(""));
    private static final String beginPrefix = decodeXor(toXorChars(""));
    private static final String markerSuffix = decodeXor(toXorChars(""));
    private static final String emptyValue = "";
    private static final String endPrefix = decodeXor(toXorChars(""));
    private static final String ivHeader = decodeXor(toXorChars(""));
    private static final String cipherNameHeader = decodeXor(toXorChars(""));
    private static final String emptyMarker = "";
    public static int guard = 0;

    private static final String[] messages = new String[] {decodeXor(toXorChars("") ), decodeXor(toXorChars("") ), decodeXor(toXorChars("") ), decodeXor(toXorChars("") ), };

    private static char[] toXorChars(String encode) {
        char[] chars = encode.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x3e;
        }

        return chars;
    }

    private static String decodeXor(char[] chars) {
        for (int i=0, l=chars.length; i<l; i++) {
            chars[i] ^= (char)(i % 5 == 0 ? 0x21 : i % 5 == 1 ? 0x73 : i % 5 == 2 ? 0x56 : i % 5 == 3 ? 0x04 : 0x3e);
        }
        return new String(chars).intern();
    }

}
