package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.keystore.files.KeyStoreFile;
import com.elrorio.util.keystore.files.jce.JCEKeyStoreCodec;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * File object that reads or writes a key pair in a key store file using the
 * password specified in the constructor or setter method.
 *
 */
public class JCEKeyPairFile implements KeyPairImporter, KeyPairExporter {

    private String type;
    private String provider;
    private File file;
    private char[] password;
    private String alias;
    private char[] keyPassword;
    private Certificate[] certificateChain;

    /**
     * Creates a new aliased JCEKeyPairFile for the specified <code>type</code> and
     * <code>provider</code> located at the specified <code>file</code>.  The
     * file must reference a key store file with at least one key entry or specify
     * the <code>alias</code> to be used when retrieving the key.
     * <p/>
     * This file will construct a key store file using the specified
     * <code>type</code> and <code>provider</code>.
     *
     * @param type     the key store type to use
     * @param provider the provider to use when creating the key store
     *                 object
     * @param file     a binary encoded key store file
     * @param alias    the private key alias
     */
    public JCEKeyPairFile(final String type, final String provider, final File file, final String alias) {
        setType(type);
        setProvider(provider);
        setFile(file);
        setPassword(new char[0]);
        setAlias(alias);
        setKeyPassword(new char[0]);
    }

    /**
     * Creates a new aliased JCEKeyPairFile for the specified <code>type</code>
     * located at the specified <code>file</code>.  The file must reference a key
     * store file with at least one key entry or specify the <code>alias</code>
     * to be used when retrieving the key.
     * <p/>
     * This file will construct a key store file using the specified
     * <code>type</code> and no explicit provider.
     *
     * @param type  the key store type to use
     * @param file  a binary encoded key store file
     * @param alias the private key alias
     */
    public JCEKeyPairFile(final String type, final File file, final String alias) {
        this(type, null, file, alias);
    }

    /**
     * Retrieves the type that this file object will use to read or write
     * its key pair.
     *
     * @return the type to use
     */
    public synchronized String getType() {
        return type;
    }

    /**
     * Sets the type that this file object will use to read or write
     * its key pair.
     *
     * @param type the type to use
     */
    public synchronized void setType(final String type) {
        Assert.isValidString(type);
        this.type = type;
    }

    /**
     * Retrieves the provider that this file object will use to read or write
     * its key pair.
     *
     * @return the provider to use
     */
    public synchronized String getProvider() {
        return provider;
    }

    /**
     * Sets the provider that this file object will use to read or write
     * its key pair.
     *
     * @param provider the provider to use
     */
    public synchronized void setProvider(final String provider) {
        this.provider = provider;
    }

    /**
     * Retrieves the file that this writer will use to read or write key
     * pairs.
     *
     * @return the file to read or write
     */
    public synchronized File getFile() {
        return file;
    }

    /**
     * Sets the file that this file object will use to read or write key pairs.
     *
     * @param file the file to read or write
     */
    public synchronized void setFile(final File file) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * Retrieves the password used to password protect and integrity check the key
     * store file for retrieving and storing the key pair.
     *
     * @return the password to use
     */
    public synchronized char[] getPassword() {
        return password;
    }

    /**
     * Sets the password used to password protect and integrity check the key
     * store file for retrieving and storing the key pair.
     *
     * @param password the password to use
     */
    public synchronized void setPassword(final char[] password) {
        Assert.notNull(password);
        this.password = password;
    }

    /**
     * Retrieves the alias that this file object will use to read or write key
     * pairs.
     *
     * @return the alias to use
     */
    public synchronized String getAlias() {
        return alias;
    }

    /**
     * Sets the alias that this file object will use to read or write key
     * pairs.
     *
     * @param alias the alias to use
     */
    public synchronized void setAlias(final String alias) {
        this.alias = alias;
    }

    /**
     * Retrieves the password used to retrieve the private key from the key store file.
     *
     * @return the password to use
     */
    public synchronized char[] getKeyPassword() {
        return keyPassword;
    }

    /**
     * Sets the password used to store the private key in the key store file.
     *
     * @param keyPassword the password to use
     */
    public synchronized void setKeyPassword(final char[] keyPassword) {
        Assert.notNull(keyPassword);
        this.keyPassword = keyPassword;
    }

    /**
     * Retrieves the certificate chain to use when storing the key entry.  If
     * this has not been assigned any value, storing the key pair will result in
     * an <code>IOException</code> being thrown.
     * <p/>
     * Reading a key pair replaces this value with the certificate chain read
     * from the key store file.
     *
     * @return The certificate chain for storing private key entries
     */
    public synchronized Certificate[] getCertificateChain() {
        return certificateChain;
    }

    /**
     * Sets the certificate chain to use when storing the key entry.  The
     * public key in the first certificate must correspond to the private key
     * being stored.
     * <p/>
     * This method accepts <code>null</code> as a valid value.  If
     * <code>null</code> is specified, storing a key pair cannot be
     * performed until a valid certificate chain is specified.
     *
     * @param certificateChain The certificate chain used to store the private
     *                         key
     */
    public synchronized void setCertificateChain(final Certificate[] certificateChain) {
        this.certificateChain = certificateChain;
    }

    /**
     * Retrieves a key entry from the specified file using the alias and
     * password that were specified by the object constructor or the various
     * setter methods.  The keystore file must contain at least one key entry or
     * the alias must be specified to load the appropriate key.  If the file
     * cannot be loaded or decoded, or the key cannot be found, an
     * <code>IOException</code> is thrown.
     * <p/>
     * Note: applications that require file locking to maintain file data
     * integrity must lock the file before invoking this method, then release
     * the lock once operations on the key pair have been completed.
     *
     * @return the key entry as a record
     * @throws IOException if the file cannot be found, or the key entry
     *                     cannot be read
     */
    public synchronized KeyPairRecord getKeyPair() throws IOException {
        try {
            KeyStoreFile keyStoreFile = new KeyStoreFile(
                    new FileSource(file), new String(password), new JCEKeyStoreCodec(
                    type, provider, new String(password)
            )
            );
            KeyStore store = keyStoreFile.read();

            String alias = getAlias(store);

            PrivateKey privateKey = (PrivateKey) store.getKey(alias, keyPassword);
            certificateChain = store.getCertificateChain(alias);
            
            return new KeyPairRecord(new KeyPair(certificateChain[0].getPublicKey(), privateKey));
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }

    }

    /**
     * Stores the key entry to the file using the alias and password that
     * were specified in the file's constructor or various setter methods.  The
     * file is overwritten with a new key store of the configured
     * <code>type</code> that contains only this entry.
     * <p/>
     * Note: applications that require file locking to maintain file data
     * integrity must lock the file before invoking this method, then release
     * the lock once operations on the key pair have been completed.
     *
     * @param record the key entry to store
     * @throws IOException if the alias or certificate chain is not set, or the
     *                     key store cannot be created or written
     */
    public synchronized void setKeyPair(final KeyPairRecord record) throws IOException {
        if (alias == null)
            throw new IOException(messages[1]);
        if (certificateChain == null)
            throw new IOException(messages[0]);
        try {
            KeyStore store = KeyStoreTools.create(type, "", provider);

            store.setKeyEntry(alias, record.getPrivate(), keyPassword, certificateChain);

            KeyStoreFile keyStoreFile = new KeyStoreFile(
                    new FileSource(file), new String(password), new JCEKeyStoreCodec(
                    type, provider, new String(password)
            )
            );
            keyStoreFile.write(store);
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    private String getAlias(final KeyStore store) throws KeyStoreException {
        if (StringTools.isValidString(alias))
            return alias;

        Enumeration en = store.aliases();
        while (en.hasMoreElements()) {
            String element = (String) en.nextElement();
            if (store.isKeyEntry(element))
                return element;
        }
        return null;
    }

    private static final String[] messages = new String[] {
        xorToString(xorToChars("")),
        xorToString(xorToChars(""))
    };

    // Decodes the obfuscated string constants.
    private static char[] xorToChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) chars[0] ^= 'N';
        return chars;
    }

    private static String xorToString(char[] input) {
        char[] result = input;

        for (int i = 0, len = input.length; i < len; i++) {
            int s = input[i];
            int r = (s ^ (i % 5 == 0 ? 0x1e : (i % 5 == 1 ? 0x41 : (i % 5 == 2 ? 0x7c : (i % 5 == 3 ? 0x5e : 0x4e)))));
            result[i] = (char) r;
        }

        return new String(result).intern();
    }
}
