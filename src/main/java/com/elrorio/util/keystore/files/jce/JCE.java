/*
 * Static factories that pair a DataSource with JCA-backed readers and codecs to load keystores,
 * certificates, certificate chains, public keys and key pairs. Every reader here gets a null
 * provider. Type names come from this class's string table. The keystore-entry variants all build
 * their store through keyStoreFile, so certificate, chain and key-pair lookups by alias share the
 * same codecs and store password.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.DataSourceFile;
import com.elrorio.util.keystore.files.KeyStoreCertificateChainFile;
import com.elrorio.util.keystore.files.KeyStoreCertificateFile;
import com.elrorio.util.keystore.files.KeyStoreFile;
import com.elrorio.util.keystore.files.KeyStoreKeyPairFile;
import com.elrorio.util.keystore.files.PEMCertificateChainFile;
import com.elrorio.util.keystore.files.PEMCertificateFile;
import com.elrorio.util.keystore.files.PEMPublicKeyFile;
import com.elrorio.util.keystore.files.PKCS8KeyPairFile;
import com.elrorio.util.keystore.files.RawCertificateChainFile;
import com.elrorio.util.keystore.files.RawCertificateFile;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;

public class JCE {

    public static DataSourceFile<KeyStore> keyStoreFile(DataSource source, String password) {
        // Two codecs are handed over, both with the same password: the first has type strings[4]
        // and no provider, and the second has type strings[2] with provider strings[3].
        // KeyStoreFile decides how they are used.
        return new KeyStoreFile(source, password, new JCEKeyStoreCodec(strings[4], null, password), new JCEKeyStoreCodec(strings[2], strings[3], password));
    }

    public static DataSourceFile<Certificate> keyStoreCertificateFile(DataSource source, String password, String alias) {
        // The alias picks one entry from the store that keyStoreFile loads.
        return new KeyStoreCertificateFile(keyStoreFile(source, password), alias);
    }

    public static DataSourceFile<Certificate> pemCertificateFile(DataSource source) {
        // strings[5] serves as the CertificateFactory type for the single-certificate and chain
        // readers alike.
        return new PEMCertificateFile(source, new JCECertificateReader(strings[5], null));
    }

    public static DataSourceFile<Certificate> rawCertificateFile(DataSource source) {
        return new RawCertificateFile(source, new JCECertificateReader(strings[5], null));
    }

    public static DataSourceFile<Certificate[]> keyStoreCertificateChainFile(DataSource source, String password, String alias) {
        return new KeyStoreCertificateChainFile(keyStoreFile(source, password), alias);
    }

    public static DataSourceFile<Certificate[]> pemCertificateChainFile(DataSource source) {
        return new PEMCertificateChainFile(source, new JCECertificateChainReader(strings[5], null));
    }

    public static DataSourceFile<Certificate[]> rawCertificateChainFile(DataSource source) {
        return new RawCertificateChainFile(source, new JCECertificateChainReader(strings[5], null));
    }

    public static DataSourceFile<PublicKey> pemPublicKeyFile(DataSource source) {
        // Two public-key readers with different key algorithms, strings[1] first and strings[0]
        // second, are passed in that order to PEMPublicKeyFile.
        return new PEMPublicKeyFile(source, new JCEPublicKeyReader(strings[1], null), new JCEPublicKeyReader(strings[0], null));
    }

    public static DataSourceFile<KeyPair> pkcs8File(DataSource source) {
        // The RSA reader is passed before the DSA reader, and both use a null provider.
        return new PKCS8KeyPairFile(source, new RSAKeyPairReader(null), new DSAKeyPairReader(null));

    }

    public static DataSourceFile<KeyPair> keyStoreKeyPairFile(DataSource source, String password, String alias, String keyPairPassword) {
        // keyPairPassword belongs to the entry and is separate from the store password used to
        // open the keystore.
        return new KeyStoreKeyPairFile(keyStoreFile(source, password), alias, keyPairPassword);
    }

    /**
     * The private constructor keeps the class static-only.
     */
    private JCE() {}

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();

        if (chars.length == 1) chars[0] ^= 0x50;

        return chars;
    }

    /**
     * This uses the same position-mod-5 XOR scheme as the other readers in this package, but with
     * this class's own masks.
     */
    private static String decode(char[] chars) {
        int mask = 80;


        for (int i = 0, len = chars.length; i < len; i++) {
            switch(i % 5) {
                case 0: mask = 0x0a; break;
                case 1: mask = 0x21; break;
                case 2: mask = 0x27; break;
                case 3: mask = 0x1f; break;
                default:
                    mask = 0x50;
            }

            chars[i] ^= mask;
        }

        return new String(chars).intern();
    }

    /**
     * These six names are set during class initialisation, before any factory method can run.
     */
    private static final String[] strings = new String[] {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))
    };
}
