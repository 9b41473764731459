/*
 * Converts DSA public keys and signatures between Java security objects and SSH wire form,
 * answering five request events that handle(ProtocolEvent) binds on each connection. A public key
 * is written as an algorithm-name string followed by the p, q, g and y mpints, and read back
 * through a KeyFactory. Signing takes the DER sequence produced by Signature and repacks its two
 * integers into 20-byte fields inside one 40-byte blob; restoring and verifying rebuild DER from
 * that blob. The key-based handlers ignore non-DSA keys, and all handlers log failures as warnings
 * instead of throwing, leaving the request unset.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Encodes and decodes DSA public keys and signatures in SSH format.
 * For StorePublicKeyRequest sets serialized key: StorePublicKeyRequest.setKeyData(byte[]).
 * For RestorePublicKeyRequest sets restored key: RestorePublicKeyRequest.setPublicKey(PublicKey).
 * For SignDataRequest sets signature: SignDataRequest.setSignature(byte[]).
 * For RestoreSignatureRequest sets restored signature: RestoreSignatureRequest.setSignature(byte[]).
 * For VerifySignatureRequest marks the request handled if verification succeeds.
 */
public class DSAFormatService implements TransferEventHandler,
        StorePublicKeyRequest.Handler,
        RestorePublicKeyRequest.Handler,
        SignDataRequest.Handler,
        RestoreSignatureRequest.Handler,
        VerifySignatureRequest.Handler {

    /**
     * The SSH algorithm name written in front of every key and signature, and required when
     * reading one.
     */
    private static final String algorithmName;
    private static final String keyFactoryAlgorithm;
    private static final String signatureAlgorithm;
    /**
     * Each of r and s takes exactly 20 bytes in the SSH signature blob, for 40 bytes in total.
     */
    private static final int rSize = 20;
    private static final int sSize = 20;
    /**
     * Holds, by index, the log messages, the logger name (index 3) and the extra argument passed
     * to every SshString read and write (index 1).
     */
    private static final String[] strings;

    /**
     * A non-empty value selects that JCA provider for Signature; an empty value uses the default
     * provider lookup.
     */
    private final String providerName;
    private final Logger log;

    /**
     * A null provider is rejected, but an empty string is allowed and means the default lookup.
     */
    public DSAFormatService(String provider) {
        Assert.notNull(provider);
        this.providerName = provider;
        this.log = Logger.getLogger(strings[3]);
    }

    /**
     * Binds this one instance as the handler for all five request types on the event's connection.
     */
    public void handle(ProtocolEvent event) {
        ConnectionContext state = event.getState();
        state.bind(StorePublicKeyRequest.class, this);
        state.bind(RestorePublicKeyRequest.class, this);
        state.bind(SignDataRequest.class, this);
        state.bind(RestoreSignatureRequest.class, this);
        state.bind(VerifySignatureRequest.class, this);
    }

    public void handle(StorePublicKeyRequest request) {
        PublicKey key = request.getPublicKey();
        // A key that is not DSA is left alone, so another handler can encode it.
        if (!(key instanceof DSAPublicKey))
            return;
        DSAPublicKey dsaKey = (DSAPublicKey) key;
        DSAParams dsaParams = dsaKey.getParams();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            SshString.writeValue(algorithmName, strings[1], output);
            // BigInteger.toByteArray gives big-endian two's complement and adds a leading 0x00
            // when the top bit is set. For example, 128 becomes {0x00, 0x80}, which keeps the
            // value positive.
            SshMpint.writeValue(dsaParams.getP().toByteArray(), output);
            SshMpint.writeValue(dsaParams.getQ().toByteArray(), output);
            SshMpint.writeValue(dsaParams.getG().toByteArray(), output);
            SshMpint.writeValue(dsaKey.getY().toByteArray(), output);
            // Key data is set only after all five fields have been written; on any failure, the
            // request keeps no key data.
            request.setKeyData(output.toByteArray());
        } catch (Throwable t) {
            log.log(Level.WARNING, strings[2], t);
        }
    }

    public void handle(RestorePublicKeyRequest request) {
        // A request naming another algorithm is skipped before parsing. The name inside the blob
        // is checked again below.
        if (!algorithmName.equals(request.getAlgorithm())) {
            return;
        }
        ByteArrayInputStream input = new ByteArrayInputStream(request.getKeyData());
        try {
            String algName = SshString.readValue(input, strings[1]);
            Assert.isTrue(algName.equals(algorithmName), strings[4]);
            // new BigInteger(byte[]) reads big-endian two's complement, so the leading zero byte
            // that mpints carry keeps large values positive.
            BigInteger p = new BigInteger(SshMpint.readValue(input));
            BigInteger q = new BigInteger(SshMpint.readValue(input));
            BigInteger g = new BigInteger(SshMpint.readValue(input));
            BigInteger y = new BigInteger(SshMpint.readValue(input));
            DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p, q, g);
            // The KeyFactory comes from the default provider lookup, whatever providerName holds.
            KeyFactory factory = KeyFactory.getInstance(keyFactoryAlgorithm);
            request.setPublicKey(factory.generatePublic(spec));
        } catch (Throwable t) {
            log.log(Level.WARNING, strings[5], t);
        }
    }

    public void handle(SignDataRequest info) {
        PrivateKey privateKey = info.getPrivateKey();
        if (!(privateKey instanceof DSAPrivateKey))
            return;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            Signature dsa;
            if (this.providerName.length() > 0) {
                dsa = Signature.getInstance(signatureAlgorithm, providerName);
            } else {
                dsa = Signature.getInstance(signatureAlgorithm);
            }
            dsa.initSign(privateKey);
            dsa.update(info.getData());
            byte[] signature = dsa.sign();
            // The DER from Signature is laid out as 0x30, total length, 0x02, the r length at
            // index 3, r from index 4, then 0x02, the s length at 5+rLength, and s from 6+rLength.
            // For example, a 21-byte r puts the s length at index 26.
            byte rLength = signature[3];
            byte sLength = signature[5 + rLength];
            // padComponent fits each integer into exactly 20 bytes. A 21-byte r with a leading
            // 0x00 loses that byte, and a 19-byte r gets one zero in front.
            byte[] r = padComponent(signature, 4, rLength, rSize);
            byte[] s = padComponent(signature, 6 + rLength, sLength, sSize);
            // The blob is r followed by s, 40 bytes in all.
            byte[] iblob = new byte[r.length + s.length];
            System.arraycopy(r, 0, iblob, 0, r.length);
            System.arraycopy(s, 0, iblob, r.length, s.length);
            // The output is the algorithm name as an SSH string, followed by the blob as a second
            // SSH string.
            SshString.writeValue(algorithmName, strings[1], output);
            SshString.writeValue(iblob, output);
            info.setSignature(output.toByteArray());
        } catch (Throwable t) {
            log.log(Level.WARNING, strings[0], t);
        }
    }

    public void handle(RestoreSignatureRequest request) {
        try {
            // The signature is set only if conversion succeeds; otherwise the failure is logged
            // and the request is left unset.
            request.setSignature(convertToDerSignature(request.getRawData()));
        } catch (Throwable t) {
            log.log(Level.WARNING, strings[0], t);
        }
    }

    public void handle(VerifySignatureRequest request) {
        PublicKey key = request.getPublicKey();
        if (!(key instanceof DSAPublicKey)) {
            return;
        }
        try {
            Signature signer;
            if (this.providerName.length() > 0) {
                signer = Signature.getInstance(signatureAlgorithm, this.providerName);
            } else {
                signer = Signature.getInstance(signatureAlgorithm);
            }
            signer.initVerify(key);
            signer.update(request.getData());
            // The request is marked handled only when verify returns true. A false result or any
            // exception leaves it unhandled.
            if (signer.verify(convertToDerSignature(request.getRawSignature())))
                request.setHandled();
        } catch (Throwable t) {
            log.log(Level.WARNING, strings[6], t);
        }
    }

    /**
     * Reverses the packing done at signing. It reads and checks the algorithm name, reads the
     * 40-byte blob, turns each 20-byte half into a minimal positive integer, and wraps the pair as
     * a DER sequence. Any failure is rethrown as RuntimeException.
     */
    private byte[] convertToDerSignature(byte[] ciphertext) {
        ByteArrayInputStream bais = new ByteArrayInputStream(ciphertext);
        try {
            String signatureAlgorithm = SshString.readValue(bais, strings[1]);
            Assert.isTrue(signatureAlgorithm.equals(algorithmName), strings[4]);
            byte[] blob = SshString.readValue(bais);
            byte[] r = stripSignBytes(blob, 0, rSize);
            byte[] s = stripSignBytes(blob, rSize, sSize);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(0x30); // sequence
            // The single length byte covers both integers plus their two tag bytes and two length
            // bytes. With at most 21 bytes each, the total is at most 46.
            baos.write(r.length + s.length + 4); // length of whole thing
            baos.write(0x02); // integer
            baos.write(r.length);
            baos.write(r);
            baos.write(0x02); // integer
            baos.write(s.length);
            baos.write(s);
            return baos.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private byte[] stripSignBytes(byte[] source, int offset, int length) {
        // Skips leading zero bytes, shrinking the remaining length to match.
        while (length > 0 && source[offset] == 0x0) {
            offset++;
            length--;
        }
        // When the first remaining byte is negative as a signed byte (top bit set), one 0x00 is
        // prepended so the DER INTEGER stays positive. For example, a 20-byte value starting 0x9A
        // becomes 21 bytes starting 0x00 0x9A.
        int finalLength = source[offset] > 0 ? length : length + 1;
        int valueOffset = source[offset] > 0 ? 0 : 1; // first byte is a sign byte
        byte[] value = new byte[finalLength];
        System.arraycopy(source, offset, value, valueOffset, length);
        return value;
    }

    private byte[] padComponent(byte[] source, int offset, int length, int size) {
        // Drops leading bytes until at most size remain. For example, length 21 and size 20 start
        // one byte later.
        while (length > size) {
            length--;
            offset++;
        }
        byte[] value = new byte[size];
        // The value is copied right-aligned, so any shorter value is padded with zeros on the
        // left.
        System.arraycopy(source, offset, value, size - length, length);
        return value;
    }

    static {
        // Sets all strings and algorithm names through xorDecode(toMaskedChars(...)), so they are
        // ready before the constructor reads strings[3].
        strings = new String[] {xorDecode(toMaskedChars("")), xorDecode(
                toMaskedChars("")), xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars("")), xorDecode(toMaskedChars(""))};
        keyFactoryAlgorithm = xorDecode(toMaskedChars(""));
        signatureAlgorithm = xorDecode(toMaskedChars(""));
        algorithmName = xorDecode(toMaskedChars(""));
    }

    private static char[] toMaskedChars(String value) {
        char[] temp = value.toCharArray();
        // Only a one-character value is changed, by XOR of its char with 119.
        if (temp.length == 1) temp[0] = (char) (temp[0] ^ 119);
        return temp;
    }

    /**
     * Each char is XORed in place with a key chosen by index modulo 5 from 115, 33, 15, 37 and
     * 119. For example, index 3 and index 8 both use 37. The result is interned.
     */
    private static String xorDecode(char[] chars) {
        char[] temp = chars;
        for (int i = 0; i < temp.length; i++) {
            char original = temp[i];
            int keyValue;
            switch (i % 5) {
                case 0:
                    keyValue = 115;
                    break;

                case 1:
                    keyValue = 33;
                    break;

                case 2:
                    keyValue = 15;
                    break;

                case 3:
                    keyValue = 37;
                    break;

                default:
                    keyValue = 119;
                    break;
            }
            temp[i] = (char) ((int) original ^ keyValue);
        }

        String retString = new String(temp).intern();
        return retString;
    }
}
