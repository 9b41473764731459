/*
 * Imports a key pair from a file whose format a KeyPairAssembler handles: getKeyPair reads the
 * whole file into memory and passes the bytes and the password to restoreKeyPair. Export is not
 * supported, and setKeyPair always throws IOException. The assembler, file and password are set
 * through the constructors and the null-checked setters.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager;

import com.elrorio.inet.ssh.util.KeyPairAssembler;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class RawKeyPairFile implements KeyPairImporter, KeyPairExporter {
    public RawKeyPairFile (KeyPairAssembler anAssembler, File aFile, char[] aPassword) {
        setAssembler(anAssembler);
        setFile(aFile);
        setPassword(aPassword);
    }

    /**
     * Uses an empty password, which reaches the assembler as an empty string.
     */
    public RawKeyPairFile (KeyPairAssembler anAssembler, File aFile) {
        this(anAssembler, aFile, new char[0]);
    }

    public synchronized KeyPairAssembler getAssembler() {
        return assembler;
    }

    public synchronized void setAssembler(KeyPairAssembler anAssembler) {
        Assert.notNull(anAssembler);
        assembler = anAssembler;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File aFile) {
        Assert.notNull(aFile);
        file = aFile;
    }

    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] aPassword) {
        Assert.notNull(aPassword);
        password = aPassword;
    }

    /**
     * The buffer is sized from file.length() before reading, and the password array is turned into
     * a String for restoreKeyPair. The stream is closed in finally, even when reading or restoring
     * fails.
     */
    public synchronized KeyPairRecord getKeyPair() throws IOException {
        FileInputStream inputStream = new FileInputStream(file);

        try {
            byte[] data = new byte[(int)file.length()];
            IOTools.read(data, inputStream);
            return new KeyPairRecord(assembler.restoreKeyPair(data, new String(password)));
        }
        finally {
            IOTools.close(inputStream);
        }
    }

    /**
     * Always fails with the fixed message in unsupportedMessage, so this type works only as an
     * importer.
     */
    public synchronized void setKeyPair(KeyPairRecord aKeyPairRecord) throws IOException {
        throw new IOException(unsupportedMessage);
    }

    protected KeyPairAssembler assembler;
    protected File file;
    protected char[] password;

    private static final String unsupportedMessage = decryptString(toXoredChars(""));

    /**
     * Only a one-character string is changed, by XOR with 68; others come back as unchanged char
     * arrays.
     */
    private static char[] toXoredChars(String aString) {
        char[] chars = aString.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 68;
        }

        return chars;
    }

    // decodes an obfuscated string constant with a repeating five-value XOR key
    private static String decryptString(char[] aCryptedStr) {
        // Within each group of five characters, positions 0 to 3 use their case values and
        // position 4 keeps the default 68. The array is changed in place and the interned string
        // is returned.
        int c = aCryptedStr.length;

        for (int i = 0; i < c; i++) {
            int typePattern = 68;

            switch (i % 5) {
                case 0:
                    typePattern = 105;
                    break;
                case 1:
                    typePattern = 96;
                    break;
                case 2:
                    typePattern = 103;
                    break;
                case 3:
                    typePattern = 54;
                    break;
            }

            aCryptedStr[i] ^= typePattern;
        }

        return new String(aCryptedStr).intern();
    }

}
