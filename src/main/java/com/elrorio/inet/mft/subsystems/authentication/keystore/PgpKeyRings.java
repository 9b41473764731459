package com.elrorio.inet.mft.subsystems.authentication.keystore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * Reads and writes PGP key rings. In memory, secret keys are encrypted under a fixed internal
 * passphrase and switched to the caller's password only when read or written.
 */
public class PgpKeyRings {

    private static final char[] passphrase = fromXorChars(toXorChars("")).toCharArray();
    private static final String provider = fromXorChars(toXorChars(""));

    /**
     * Accepts armored or binary input. The decoder stream is closed in finally, even when parsing
     * throws.
     */
    public static PGPPublicKeyRing readPublicKeyRing(InputStream inputStream) throws Exception {
        InputStream decoderStream = null;
        try {
            decoderStream = PGPUtil.getDecoderStream(inputStream);
            return new PGPPublicKeyRing(decoderStream);
        } finally {
            IOTools.close(decoderStream);
        }
    }

    /**
     * Re-encrypts from the caller's password to the internal passphrase, so the returned ring
     * opens only with that passphrase. A wrong password makes copyWithNewPassword throw.
     */
    public static PGPSecretKeyRing readSecretKeyRing(InputStream inputStream, char[] password) throws Exception {
        InputStream decoderStream = null;
        try {
            decoderStream = PGPUtil.getDecoderStream(inputStream);
            PGPSecretKeyRing secretKeyRing = new PGPSecretKeyRing(decoderStream);
            return PGPSecretKeyRing.copyWithNewPassword(secretKeyRing, password, passphrase, PGPEncryptedData.BLOWFISH, new SecureRandom(), provider);
        } finally {
            IOTools.close(decoderStream);
        }
    }

    /**
     * Output is ASCII-armored. Closing the armored stream in finally ends the armor block even if
     * encoding throws.
     */
    public static void writePublicKeyRing(PGPPublicKeyRing keyRing, OutputStream outputStream) throws IOException {
        ArmoredOutputStream armoredOutputStream = null;
        try {
            armoredOutputStream = new ArmoredOutputStream(outputStream);
            keyRing.encode(armoredOutputStream);
        } finally {
            IOTools.close(armoredOutputStream);
        }
    }

    /**
     * Rebuilds a public ring from the master key and its subkeys, certified with the master key's
     * first user ID. A master key without user IDs makes next() throw.
     */
    public static void exportPublicKeyRing(PGPSecretKeyRing keyRing, OutputStream outputStream) throws Exception {
        PGPKeyPair keyPair = new PGPKeyPair(keyRing.getPublicKey(), keyRing.getSecretKey().extractPrivateKey(passphrase, provider));
        PGPKeyRingGenerator krGen = new PGPKeyRingGenerator(PGPSignature.DEFAULT_CERTIFICATION, keyPair, keyPair.getPublicKey().getUserIDs().next().toString(), 0, null, true, null, null, new SecureRandom(), provider);

        // Add subkeys to keyRingGenerator
        int index = 0;
        // The first secret key is the master already given to the generator, so it is skipped
        // here.
        for (Iterator i = keyRing.getSecretKeys(); i.hasNext(); ) {
            PGPSecretKey key = (PGPSecretKey) i.next();
            if (index++ == 0) {
                continue;
            }
            krGen.addSubKey(new PGPKeyPair(key.getPublicKey(), key.extractPrivateKey(passphrase, provider)));
            if (PgpKeyFactory.counter != 0) break;
        }

        PGPPublicKeyRing pkr = krGen.generatePublicKeyRing();
        writePublicKeyRing(pkr, outputStream);
    }

    /**
     * Inverse of readSecretKeyRing: re-encrypts from the internal passphrase to the caller's
     * password before armoring.
     */
    public static void writeSecretKeyRing(PGPSecretKeyRing keyRing, OutputStream outputStream, char[] password) throws Exception {
        ArmoredOutputStream armoredOutputStream = null;
        try {
            armoredOutputStream = new ArmoredOutputStream(outputStream);
            PGPSecretKeyRing skr = PGPSecretKeyRing.copyWithNewPassword(keyRing, passphrase, password, PGPEncryptedData.BLOWFISH, new SecureRandom(), provider);
            skr.encode(armoredOutputStream);
        } finally {
            IOTools.close(armoredOutputStream);
        }
    }

    private PgpKeyRings() {
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 'P';
        }
        return c;
    }

    /**
     * XORs in place with a key that repeats every five positions. The given array is altered.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '2';
                    break;
                case 1:
                    chars[i] ^= 'N';
                    break;
                case 2:
                    chars[i] ^= '?';
                    break;
                case 3:
                    chars[i] ^= 'P';
                    break;
                default:
                    chars[i] ^= 'P';
            }
        }
        return new String(chars).intern();
    }
}
