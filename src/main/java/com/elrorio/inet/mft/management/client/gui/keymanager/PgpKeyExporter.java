/*
 * Writes public keys to, and reads them from, an ASCII-armored PGP file using the Bouncy Castle
 * OpenPGP API. For export, setPublicKey picks between two forms. Without a private key, it writes
 * a lone public key packet. With one, it builds a key ring certified for userId and writes only
 * its public half. For import, getPublicKey decodes the file, which may be armored or binary, and
 * returns the first encryption-capable key found. Java algorithm names are mapped to PGP algorithm
 * ids by toAlgorithmId. All failures reach callers as IOException.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * Implementation of {@link com.elrorio.util.keystore.PublicKeyExporter} and {@link com.elrorio.util.keystore.PublicKeyImporter}
 * interfaces that allow to work with PGP keys. PGP keys are exported to ascii-armored files with given name and user id.
 */
public class PgpKeyExporter implements PublicKeyExporter, PublicKeyImporter {

    /**
     * Passphrase that protects the secret keys inside the generated ring; only the public ring is
     * written, so it never reaches the file.
     */
    private static final char[] passphrase = xorDecode(toXorChars("")).toCharArray();
    /**
     * Constant strings by index: 0, 2 and 3 are algorithm names matched in toAlgorithmId, 1 is the
     * prefix of its error message, 4 is the provider name for every Bouncy Castle call, and 5 is
     * the message used when no encryption key is found.
     */
    private static final String[] strings = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    /**
     * Target or source file; setFile rejects null, and the constructor goes through it, so
     * construction fails without a file.
     */
    protected File file;

    protected String userId;

    /**
     * A null private key makes setPublicKey write a bare public key; a non-null one makes it build
     * a full key ring around the record's public key.
     */
    protected PrivateKey privateKey;

    public PgpKeyExporter(File keyFile, String userId, PrivateKey privateKey) {
        setFile(keyFile);
        setUserId(userId);
        setPrivateKey(privateKey);
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * @see com.elrorio.util.keystore.PublicKeyExporter#setPublicKey(com.elrorio.util.keystore.PublicKeyRecord) 
     */
    @Override
    public void setPublicKey(PublicKeyRecord record) throws IOException {
        // Opening the stream truncates any existing file before writing starts, so a failure later
        // on can leave it empty or partial.
        FileOutputStream fos = new FileOutputStream(file);
        ArmoredOutputStream aos = new ArmoredOutputStream(fos);
        try {
            if (privateKey == null) {
                writePublicKey(record, aos);
            } else {
                writeKeyRing(record, aos);
            }
        }catch (Exception ex){
            // Any failure, including an unknown algorithm from toAlgorithmId, is turned into an
            // IOException that carries only the original message.
            throw new IOException(ex.getMessage());
        } finally {
            // The armored stream is closed first so it can finish its armor footer while the file
            // stream is still open.
            IOTools.close(aos);
            IOTools.close(fos);
        }
    }

    /**
     * @see com.elrorio.util.keystore.PublicKeyImporter#getPublicKey()
     */
    @Override
    public PublicKeyRecord getPublicKey() throws IOException {
        // getDecoderStream accepts both armored and binary input, so either file form can be read.
        InputStream in = PGPUtil.getDecoderStream(new FileInputStream(file));
        try {
            PGPPublicKeyRingCollection pgpPub = new PGPPublicKeyRingCollection(in);

            Iterator rIt = pgpPub.getKeyRings();
            while (rIt.hasNext()) {
                PGPPublicKeyRing kRing = (PGPPublicKeyRing) rIt.next();
                Iterator kIt = kRing.getPublicKeys();
                while (kIt.hasNext()) {
                    PGPPublicKey k = (PGPPublicKey) kIt.next();
                    // Rings and keys are walked in file order, and the first key flagged for
                    // encryption wins; it is converted with the provider in strings[4], and its
                    // creation time is kept.
                    if (k.isEncryptionKey())
                        return new PublicKeyRecord(k.getKey(strings[4]), k.getCreationTime());
                }
            }
            // The IOException thrown here is caught by the handler below and rethrown as a new
            // IOException with the same message.
            throw new IOException(strings[5]);
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        } finally {
            IOTools.close(in);
        }
    }

    /**
     * One Java key pair serves as both the master key, with the general or signing algorithm id,
     * and the encryption subkey. For an RSA key that gives RSA_GENERAL for the master and
     * RSA_ENCRYPT for the subkey; for DSA both ids are DSA.
     */
    private void writeKeyRing(PublicKeyRecord record, OutputStream out) throws Exception {
        KeyPair kp = new KeyPair(record.getKey(), privateKey);
        PGPKeyPair mk = new PGPKeyPair(toAlgorithmId(record.getKey().getAlgorithm(), false), kp, record.getCreationDate(), strings[4]);
        // The user id is bound with a positive certification, and the secret keys are encrypted
        // under the passphrase with AES-256.
        PGPKeyRingGenerator kRGen = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, mk, userId, SymmetricKeyAlgorithmTags.AES_256, passphrase, true, null, null, new SecureRandom(), strings[4]);
        kRGen.addSubKey(new PGPKeyPair(toAlgorithmId(record.getKey().getAlgorithm(), true), kp, record.getCreationDate(), strings[4]));
        // Only the public ring is encoded, so neither private key material nor the passphrase ends
        // up in the output.
        kRGen.generatePublicKeyRing().encode(out);
    }

    /**
     * Writes one public key packet with the encryption algorithm id and no user id or signatures.
     */
    private void writePublicKey(PublicKeyRecord record, OutputStream out) throws Exception {
        new PGPPublicKey(toAlgorithmId(record.getKey().getAlgorithm(), true), record.getKey(), record.getCreationDate(), strings[4]).encode(out);
    }

    /**
     * Compares names without regard to case. The name in strings[0] maps to RSA_ENCRYPT or
     * RSA_GENERAL and strings[2] to ELGAMAL_ENCRYPT or ELGAMAL_GENERAL, depending on the
     * encryption flag. The name in strings[3] always maps to DSA. Any other name throws
     * IllegalArgumentException.
     */
    private static int toAlgorithmId(String algorithm, boolean encryption) {
        if (algorithm.equalsIgnoreCase(strings[0])) {
            return encryption ? PGPPublicKey.RSA_ENCRYPT : PGPPublicKey.RSA_GENERAL;
        }
        if (algorithm.equalsIgnoreCase(strings[3])) {
            return PGPPublicKey.DSA;
        }
        if (algorithm.equalsIgnoreCase(strings[2])) {
            return encryption ? PGPPublicKey.ELGAMAL_ENCRYPT : PGPPublicKey.ELGAMAL_GENERAL;
        }
        throw new IllegalArgumentException(strings[1] + algorithm);
    }
    
    /**
     * Alters only a one-character string, XOR-ing its char with '\006'; other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] array = str.toCharArray();
        if (array.length == 1)
            array[0] = (char)(array[0] ^ '\006');
        return array;
    }
    
    /**
     * XORs each char with an offset picked by index mod 5 from a fixed cycle and returns the
     * interned string; the static fields above are built with it at class load.
     */
    private static String xorDecode(char[] array) {
        for (int i = 0, size = array.length; i < size; i ++) {
            int offset;
           switch (i % 5) {
            case 0:
                offset = 106;
                break;
            case 1:
                offset = 5;
                break;
            case 2:
                offset = 61;
                break;
            case 3:
                offset = 122;
                break;
            default: 
                offset = 6;
                break;
           }
           array[i] = (char)(array[i] ^ offset);
        }
        return new String(array).intern();
    }
    
}
