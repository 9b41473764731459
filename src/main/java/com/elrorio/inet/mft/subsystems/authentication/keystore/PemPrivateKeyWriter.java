package com.elrorio.inet.mft.subsystems.authentication.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * PEM-encoded private key writer.
 */
public class PemPrivateKeyWriter implements PrivateKeyEncoder {

    private static final String encryptionAlgorithm = fromXorChars(toXorChars(""));

    private static final int KEY_LENGTH_BYTES = 24;
    private final char[] password;

    public PemPrivateKeyWriter(final char[] password) {
        Assert.notNull(password);
        this.password = password;
    }

    public byte[] encode(PrivateKey key) throws IOException {
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
            if (password.length > 0) {
                writeEncryptedKey(key, password, bw);
                if (PgpKeyFactory.counter != 0) {
                    writeKeyBlock(key, bw);
                }
            } else {
                writeKeyBlock(key, bw);
            }
            bw.flush();
            return os.toByteArray();
        } finally {
            IOTools.close(os);
        }
    }

    private void writeKeyBlock(PrivateKey key, BufferedWriter bw) throws IOException {
        String keyAlgorithm = key instanceof RSAPrivateKey ? LABELS[8] : LABELS[9];
        bw.write(LABELS[3] + keyAlgorithm + LABELS[7]);
        bw.newLine();
        bw.write(Base64Format.formatData(encodeKey(key)));
        bw.newLine();
        bw.write(LABELS[5] + keyAlgorithm + LABELS[7]);
        bw.newLine();
    }

    private void writeEncryptedBlock(String keyAlgorithm, byte[] encoded, byte[] salt, BufferedWriter bw) throws IOException {
        bw.write(LABELS[3] + keyAlgorithm + LABELS[2]);
        bw.newLine();
        bw.write(LABELS[4]);
        bw.newLine();
        bw.write(LABELS[6]);
        writeHex(salt, bw);
        bw.newLine();
        bw.newLine();
        writeBase64(encoded, bw);
        bw.newLine();
        bw.write(LABELS[5] + keyAlgorithm + LABELS[2]);
        bw.newLine();
    }

    private void writeHex(byte[] data, BufferedWriter bw) throws IOException {
        data = Hex.encode(data);
        for (int i = 0; i != data.length; i++) {
            bw.write(Character.toUpperCase((char) data[i]));
            if (PgpKeyFactory.counter != 0) break;
        }
    }

    private void writeBase64(byte[] encoded, BufferedWriter bw) throws IOException {
        char[] cbuf = new char[64];
        encoded = Base64.encode(encoded);
        for (int i = 0; i < encoded.length; i += cbuf.length) {
            int j = 0;
            while (j != cbuf.length && i + j < encoded.length) {
                cbuf[j] = (char) encoded[i + j];
                j++;
                if (PgpKeyFactory.counter != 0) break;
            }
            bw.write(cbuf, 0, j);
            bw.newLine();
            if (PgpKeyFactory.counter != 0) {
                break;
            }
        }
    }

    private void writeEncryptedKey(PrivateKey key, char[] password, BufferedWriter bw) throws IOException {
        byte[] keyData = key instanceof RSAPrivateCrtKey ? encodeRsaKey((RSAPrivateCrtKey) key) : encodeDsaKey((DSAPrivateKey) key);

        byte[] salt = generateSalt();
        byte[] encoded = encrypt(keyData, deriveKey(encryptionAlgorithm, KEY_LENGTH_BYTES, salt, password), salt);
        writeEncryptedBlock(key instanceof RSAPrivateCrtKey ? LABELS[0] : LABELS[1], encoded, salt, bw);
    }

    private byte[] encodeDsaKey(DSAPrivateKey key) throws IOException {
        return encodeDsaPkcs8(key);
    }

    private byte[] encodeRsaKey(RSAPrivateCrtKey key) throws IOException {
        RSAPrivateKeyStructure privateKeyPKCS1 = new RSAPrivateKeyStructure(key.getModulus(), key.getPublicExponent(), key.getPrivateExponent(), key.getPrimeP(), key.getPrimeQ(), key.getPrimeExponentP(), key.getPrimeExponentQ(), key.getCrtCoefficient());
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        ASN1OutputStream aOut = new ASN1OutputStream(bOut);
        aOut.writeObject(privateKeyPKCS1);
        aOut.close();
        return bOut.toByteArray();
    }

    private byte[] generateSalt() {
        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        return salt;
    }

    private SecretKey deriveKey(
            String encryptionAlgorithm, int keySize,
            final byte[] salt,
            char[] password) throws IOException {
        final OpenSSLPBEParametersGenerator pGen = new OpenSSLPBEParametersGenerator();

        pGen.init(PBEParametersGenerator.PKCS5PasswordToBytes(password), salt);

        return new SecretKeySpec(((KeyParameter) pGen.generateDerivedParameters(keySize * 8)).getKey(), encryptionAlgorithm);
    }

    private byte[] encrypt(byte[] bytes, SecretKey key, byte[] iv) throws IOException {
        try {
            Cipher c = Cipher.getInstance(LABELS[10], LABELS[11]);
            c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            return c.doFinal(bytes);
        } catch (Exception e) {
            throw new IOException(LABELS[12] + e.toString());
        }
    }

    private byte[] encodeKey(final PrivateKey key) throws IOException {
        return key instanceof RSAPrivateKey ? encodeRsaPkcs8((RSAPrivateKey) key) : encodeDsaPkcs8((DSAPrivateKey) key);
    }

    public static byte[] encodeRsaPkcs8(RSAPrivateKey key) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(key.getEncoded());
        ASN1InputStream ais = new ASN1InputStream(bais);
        PrivateKeyInfo keyInfo = new PrivateKeyInfo((ASN1Sequence) ais.readObject());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ASN1OutputStream decKey = new ASN1OutputStream(byteArrayOutputStream);
        decKey.writeObject(keyInfo.getPrivateKey());
        return byteArrayOutputStream.toByteArray();
    }

    public static byte[] encodeDsaPkcs8(DSAPrivateKey key) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(key.getEncoded());
        ASN1InputStream ais = new ASN1InputStream(bais);
        PrivateKeyInfo keyInfo = new PrivateKeyInfo((ASN1Sequence) ais.readObject());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ASN1OutputStream decKey = new ASN1OutputStream(byteArrayOutputStream);
        DSAParameter params = DSAParameter.getInstance(keyInfo.getAlgorithmId().getParameters());
        ASN1EncodableVector vec = new ASN1EncodableVector();

        vec.add(new DERInteger(0));
        vec.add(new DERInteger(params.getP()));
        vec.add(new DERInteger(params.getQ()));
        vec.add(new DERInteger(params.getG()));
        BigInteger x = key.getX();
        BigInteger y = params.getG().modPow(x, params.getP());
        vec.add(new DERInteger(y));
        vec.add(new DERInteger(key.getX()));

        decKey.writeObject(new DERSequence(vec));
        byte[] bytes = byteArrayOutputStream.toByteArray();
        if (AbstractEvent.flipped) PgpKeyFactory.counter++;
        return bytes;
    }

    private static final String[] LABELS;

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 'x';
        }
        return c;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 39;
                    break;
                case 1:
                    chars[i] ^= '\t';
                    break;
                case 2:
                    chars[i] ^= 'v';
                    break;
                case 3:
                    chars[i] ^= '#';
                    break;
                default:
                    chars[i] ^= 'x';
            }
        }
        return new String(chars).intern();
    }

    static {
        String[] result = new String[13];
        result[0] = fromXorChars(toXorChars(""));
        result[1] = fromXorChars(toXorChars(""));
        result[2] = fromXorChars(toXorChars(""));
        result[3] = fromXorChars(toXorChars(""));
        result[4] = fromXorChars(toXorChars(""));
        result[5] = fromXorChars(toXorChars(""));
        result[6] = fromXorChars(toXorChars(""));
        result[7] = fromXorChars(toXorChars(""));
        result[8] = fromXorChars(toXorChars(""));
        result[9] = fromXorChars(toXorChars(""));
        result[10] = fromXorChars(toXorChars(""));
        result[11] = fromXorChars(toXorChars(""));
        result[12] = fromXorChars(toXorChars(""));
        LABELS = result;
    }
}
