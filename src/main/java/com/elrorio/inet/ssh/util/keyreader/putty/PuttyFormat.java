/*
 * Turns a PuTTY-style text key file into a KeyPair. parseRecord reads header lines in a fixed
 * order: algorithm, encryption, comment, a public line count with its Base64 lines, a private line
 * count with its Base64 lines, then the MAC line. It builds a Record from them. If the record is
 * encrypted, its private part is decrypted with a KeyFactory made from the passphrase and the
 * cipher registered in the constructor. Subclasses then turn the decoded blobs into key specs
 * through restoreKeyPair(Record), and they check the header algorithm through getSshAlgorithm.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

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

public abstract class PuttyFormat implements KeyPairFormat
{
    private static final String commentPrefix = xorDecode(seedChars(""));
    private static final String algorithmPrefix = xorDecode(seedChars(""));
    private static final String encryptionPrefix = xorDecode(seedChars(""));
    private static final String charsetName = xorDecode(seedChars(""));
    private static final String publicLengthPrefix = xorDecode(seedChars(""));
    private static final String macPrefix = xorDecode(seedChars(""));
    private static final String privateLengthPrefix = xorDecode(seedChars(""));
    private static final String emptyString = "";

    /**
     * The Base64 decoder and cipher registry belong to each instance, so each format object
     * carries its own cipher setup.
     */
    private final Base64 base64 = new Base64();
    private final CipherFactory cipherFactory = new CipherFactory();

    /**
     * Registers the cipher entry that decrypt looks up for encrypted records.
     */
    protected PuttyFormat()
    {
        cipherFactory.add(messages[3], messages[4], 32);
    }

    /**
     * Parse errors escape parseRecord before the try, so they surface as IllegalArgumentException
     * rather than FormatException. IO and security failures while decrypting or building keys
     * become FormatException with the cause's message, and the passphrase is used only when the
     * record is encrypted.
     */
    public KeyPair restoreKeyPair(byte[] source, String passphrase) throws FormatException
    {
        Assert.notNull(source);
        Assert.notNull(passphrase);

        Record record = parseRecord(source);
        try {
            if (record.isEncrypted()) {
                KeyFactory keyFactory = new KeyFactory(passphrase);
                record = record.decrypt(cipherFactory, keyFactory);
            }
            return restoreKeyPair(record).toKeyPair();
        } catch (IOException e) {
            throw new FormatException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new FormatException(e.getMessage());
        }
    }

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    protected abstract String getSshAlgorithm();

    /**
     * Header lines must come in exactly this order, with no blank lines between them. Any failure,
     * such as a missing line, a count that isn't a number, a wrong algorithm or bad Base64, is
     * replaced by one IllegalArgumentException with a fixed message, and the cause is dropped.
     */
    private Record parseRecord(byte[] source)
    {
        try {
            BufferedReader reader = new BufferedReader(new StringReader(new String(source, charsetName)));
            String algorithm = parseHeaderValue(algorithmPrefix, reader.readLine());
            Assert.isTrue(algorithm.equalsIgnoreCase(getSshAlgorithm()), messages[2]);

            String encryptionAlgorithm = parseHeaderValue(encryptionPrefix, reader.readLine());

            String comment = parseHeaderValue(commentPrefix, reader.readLine());

            // The count says how many Base64 lines follow; they are joined without separators and
            // then decoded.
            int publicLength = Integer.parseInt(parseHeaderValue(publicLengthPrefix, reader.readLine()));
            byte[] publicKeyData = base64.decode(readBase64Lines(reader, publicLength).toCharArray());

            int privateLength = Integer.parseInt(parseHeaderValue(privateLengthPrefix, reader.readLine()));
            byte[] privateKeyData = base64.decode(readBase64Lines(reader, privateLength).toCharArray());
            String mac = parseHeaderValue(macPrefix, reader.readLine());

            // The record takes the comment in its third slot and keeps the MAC line as text.
            return new Record(algorithm, encryptionAlgorithm, comment, publicKeyData, privateKeyData, mac);
        } catch (Exception e) {
            throw new IllegalArgumentException(messages[1]);
        }
    }

    /**
     * Requires a non-null line that starts with prefix, and returns the second piece of the split
     * line, trimmed.
     */
    private String parseHeaderValue(String prefix, String value)
    {
        Assert.notNull(value);
        Assert.isTrue(value.startsWith(prefix), messages[1]);
        return StringTools.split(value, emptyString, false)[1].trim();
    }

    /**
     * Reads exactly lineCount lines and throws IOException if input runs out first. A count of
     * zero or below returns an empty string without reading, and a nonzero shared flag makes it
     * throw after the first line.
     */
    private String readBase64Lines(BufferedReader reader, int lineCount) throws IOException
    {
        int flag = tamperFlag;
        StringBuffer base64Data = new StringBuffer();
        int processed = 0;
        while (processed < lineCount) {
            String currentLine = reader.readLine();
            if (currentLine == null) {
                throw new IOException(messages[0]);
            }
            base64Data.append(currentLine);
            if (flag != 0) {
                throw new IOException(messages[0]);
            }

            processed++;
        }
        return base64Data.toString();
    }

     private static char[] seedChars(String arg0)
     {
         char[] chars = arg0.toCharArray();
                     if(chars.length == 1) {
                         chars[0] = (char)(chars[0] ^ 0x57);
                     }
                     return chars;
     }
      private static String xorDecode(char[] arg0)
      {
          for (int i = 0, l = arg0.length; i < l; i++) {
              arg0[i] = (char)(arg0[i] ^ ((i % 5 == 0) ? 0x3 : (i % 5 == 1) ? 0x2c : (i % 5 == 2) ? 0x44 : (i % 5 == 3) ? 0x39 : 0x57));
          }
          return new String(arg0).intern();
      }

    private static final String[] messages = {
        xorDecode(seedChars("")),
        xorDecode(seedChars("")),
        xorDecode(seedChars("")),
        xorDecode(seedChars("")),
        xorDecode(seedChars("")),
    };

    /**
     * Equality depends only on the concrete class, so any two instances of the same subclass are
     * equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null)
            return false;
        return this.getClass().equals(o.getClass());
    }

    /**
     * Shared mutable static read by readBase64Lines, KeyFactory.createKey and the putty Record
     * constructor; createKey may increment it.
     */
    public static int tamperFlag = 0;
}
