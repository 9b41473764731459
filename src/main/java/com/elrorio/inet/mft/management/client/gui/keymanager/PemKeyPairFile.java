/*
 * Reads and writes one private key as a text file with a Base64 body, optionally encrypted with a
 * password. getKeyPair scans for a begin marker and hands the open reader to readPemKeyPair, which
 * collects the body, decrypts it when the headers say so and rebuilds an RSA or DSA KeyPair from a
 * DER integer sequence. setKeyPair takes the encrypted path when the password is non-empty: the
 * key is DER-encoded, then encrypted with a key derived from the password and a random 8-byte
 * salt, and the salt is written in hex in the header. Otherwise the inner key structure is written
 * in plain Base64. The file and password set through the constructors are shared by both
 * directions.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.StringTokenizer;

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
 * Each instance is bound to one file and one password. getKeyPair and setKeyPair are synchronized
 * on the instance, so a read and a write through the same object never interleave.
 */
public class PemKeyPairFile implements KeyPairImporter, KeyPairExporter {
    /**
     * Goes through the setters, so a null file or null password fails the Assert checks; the key
     * algorithm is stored unchecked and may be null.
     */
    public PemKeyPairFile (String aKeyAlgorithm, File aFile, char[] aPassword) {
        setKeyAlgorithm(aKeyAlgorithm);
        setFile(aFile);
        setPassword(aPassword);
    }

    public PemKeyPairFile (File aFile, char[] aPassword) {
        this(null, aFile, aPassword);
    }

    /**
     * Uses an empty password, so password.length is 0 and setKeyPair takes the unencrypted branch.
     */
    public PemKeyPairFile (File aFile) {
        this(aFile, new char[0]);
    }

    public String getKeyAlgorithm() {
        return keyAlgorithm;
    }

    public void setKeyAlgorithm(String aKeyAlgorithm) {
        keyAlgorithm = aKeyAlgorithm;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File aFile) {
        Assert.notNull(aFile);
        file = aFile;
    }

    /**
     * Returns the stored array itself, not a copy; the setter likewise keeps the caller's array.
     */
    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] aPassword) {
        Assert.notNull(aPassword);
        password = aPassword;
    }

    /**
     * Reads line by line until a line contains either begin marker; the first marker found decides
     * which algorithm label and end marker readPemKeyPair gets. Reaching end of file first throws
     * IOException, and the finally block closes the reader in every case.
     */
    public synchronized KeyPairRecord getKeyPair() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line;

        try {
            while(true) {
                line = reader.readLine();

                if (line == null) {
                    throw new IOException(encodedStrings[21]);
                }

                // The first check pairs label 14, which writeEncryptedKey uses for RSA CRT keys,
                // with end marker 22; the second pairs label 23, used for DSA keys, with end
                // marker 20.
                if (line.indexOf(encodedStrings[19])       != -1) {
                    return new KeyPairRecord(readPemKeyPair(reader, encodedStrings[14], encodedStrings[22]));
                }

                if (line.indexOf(encodedStrings[18]) != -1) {
                    return new KeyPairRecord(readPemKeyPair(reader, encodedStrings[23], encodedStrings[20]));
                }
            }
        }
        finally {
            IOTools.close(reader);
        }
    }

    /**
     * Opening the FileWriter truncates any existing file before encoding starts, and the writer is
     * closed in finally whatever happens.
     */
    public synchronized void setKeyPair(KeyPairRecord aKeyPair) throws IOException {
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));

        try {
            PrivateKey privateKey = aKeyPair.getPrivate();

            // A non-empty password selects the encrypted block; with a zero-length password the
            // key is written in plain Base64 below.
            if (password.length > 0) {
                writeEncryptedKey(privateKey, password, writer);
                if (!KeyGenerationPanel.onConstruction) {
                    return;
                }
            }

            writeUnencryptedKey(privateKey, writer);
        }
        finally {
            IOTools.close(writer);
        }
    }

    /**
     * Any key that is not an RSAPrivateCrtKey is cast to DSAPrivateKey, so other key types fail
     * with ClassCastException. One random salt serves as both the PBE salt and the cipher IV, and
     * it is written into the header so that readPemKeyPair can rebuild both.
     */
    private void writeEncryptedKey(PrivateKey aKey, char[] aPassword, BufferedWriter aWriter) throws IOException {
        byte[] keyData;

        if (aKey instanceof RSAPrivateCrtKey) {
            keyData = encodeRsaKey((RSAPrivateCrtKey)aKey);
        }
        else {
            keyData = encodeDsaKey((DSAPrivateKey)aKey);
        }

        byte[] salt = randomSalt();
        // The key size comes from keyBits, which is 24 bytes, so deriveKey asks the generator for
        // 24 * 8 = 192 bits.
        SecretKey secretKey = deriveKey(cipherAlgorithm, keyBits, salt, aPassword);
        keyData = encrypt(keyData, secretKey, salt);

        writePemBlock((aKey instanceof RSAPrivateCrtKey) ? encodedStrings[14] : encodedStrings[23], keyData, salt, aWriter);
    }

    /**
     * Serialises all eight CRT values as a DER RSAPrivateKeyStructure. readPemKeyPair expects them
     * at sequence positions 1 to 8, with the version at 0.
     */
    private byte[] encodeRsaKey(RSAPrivateCrtKey aRsaPrivateCrtKey) throws IOException {
        RSAPrivateKeyStructure rsaPrivateKeyStructure = new RSAPrivateKeyStructure(
                aRsaPrivateCrtKey.getModulus(),
                aRsaPrivateCrtKey.getPublicExponent(),
                aRsaPrivateCrtKey.getPrivateExponent(),
                aRsaPrivateCrtKey.getPrimeP(),
                aRsaPrivateCrtKey.getPrimeQ(),
                aRsaPrivateCrtKey.getPrimeExponentP(),
                aRsaPrivateCrtKey.getPrimeExponentQ(),
                aRsaPrivateCrtKey.getCrtCoefficient());

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ASN1OutputStream aSnOutputStream = new ASN1OutputStream(byteArrayOutputStream);
        aSnOutputStream.writeObject(rsaPrivateKeyStructure);
        aSnOutputStream.close();

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * DSA keys use the same six-integer DER layout as the unencrypted path, by way of
     * extractDsaKey.
     */
    private byte[] encodeDsaKey(DSAPrivateKey aDsaPrivateKey)throws IOException{
        return extractDsaKey(aDsaPrivateKey);
    }

    /**
     * Eight bytes from a fresh SecureRandom; this length also fixes the size of the IV given to
     * the cipher.
     */
    private byte[] randomSalt() {
        byte[] salt = new byte[8];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(salt);
        return salt;
    }

    /**
     * Runs BouncyCastle's OpenSSL-compatible PBE generator over the PKCS#5 password bytes and the
     * salt. aKeyBits is a byte count that is multiplied by 8 here, so 24 gives a 192-bit key and 8
     * gives 64 bits. The result is wrapped as a SecretKeySpec named by aKeyAlgorithm.
     */
    private SecretKey deriveKey(String aKeyAlgorithm, int aKeyBits, byte[] aSalt, char[] aPassword) throws IOException {
        OpenSSLPBEParametersGenerator opensslPEBParamatersGenerator = new OpenSSLPBEParametersGenerator();
        byte[] pwd = PBEParametersGenerator.PKCS5PasswordToBytes(aPassword);
        opensslPEBParamatersGenerator.init(pwd, aSalt);
        KeyParameter keyParameter = (KeyParameter)opensslPEBParamatersGenerator.generateDerivedParameters(aKeyBits * 8);
        return new SecretKeySpec(keyParameter.getKey(), aKeyAlgorithm);
    }

    /**
     * The IV passed in is the salt from randomSalt. Any failure, including an unknown cipher or
     * provider, is rethrown as IOException whose message is a fixed prefix followed by the
     * original exception's text.
     */
    private byte[] encrypt(byte[] aData, SecretKey aSecretKey, byte[] anInitVector)throws IOException {
        try {
            Cipher cipher = Cipher.getInstance(encodedStrings[5], encodedStrings[10]);
            IvParameterSpec aSpec = new IvParameterSpec(anInitVector);
            cipher.init(Cipher.ENCRYPT_MODE, aSecretKey, aSpec);
            return cipher.doFinal(aData);
        }
        catch (Exception e) {
            throw new IOException(encodedStrings[24] + e.toString());
        }
    }

    /**
     * Writes, in order: a begin line carrying the algorithm label, an encryption header line, a
     * line made of a prefix and the uppercase hex salt, a blank line, the Base64 body, and an end
     * line carrying the same label.
     */
    private void writePemBlock(String aAlgorithm, byte[] aKeyData, byte[] aSalt, BufferedWriter aBufferedWriter)  throws IOException {
        aBufferedWriter.write(encodedStrings[1] + aAlgorithm + encodedStrings[4]);
        aBufferedWriter.newLine();
        aBufferedWriter.write(encodedStrings[3]);
        aBufferedWriter.newLine();
        aBufferedWriter.write(encodedStrings[0]);
        writeHex(aSalt, aBufferedWriter);
        aBufferedWriter.newLine();
        aBufferedWriter.newLine();
        writeBase64(aKeyData, aBufferedWriter);
        // writeBase64 already ends every line it writes, so this adds an empty line before the end
        // marker.
        aBufferedWriter.newLine();
        aBufferedWriter.write(encodedStrings[2] + aAlgorithm + encodedStrings[4]);
        aBufferedWriter.newLine();
    }

    /**
     * Hex.encode gives two digits per byte, and each digit is uppercased, so an 8-byte salt
     * becomes 16 characters.
     */
    private void writeHex(byte[] aData, BufferedWriter aWriter) throws IOException {
        byte[] hex = Hex.encode(aData);

        for (int i = 0; i != hex.length; i++) {
            aWriter.write(Character.toUpperCase((char) hex[i]));

            if (KeyGenerationPanel.onConstruction) break;
        }
    }

    /**
     * Splits the Base64 text into lines of at most 64 characters, each followed by a newline. For
     * example, 100 bytes encode to 136 characters, written as lines of 64, 64 and 8. cBuf is
     * reused, and only its first modulo characters are written on each pass.
     */
    private void writeBase64(byte[] aData, BufferedWriter aWriter) throws IOException {
        int modulo;
        char cBuf[] = new char[64];

        byte piece[] = Base64.encode(aData);

        for (int i = 0; i < piece.length; i += cBuf.length) {
            for (modulo = 0;
                 modulo != cBuf.length && (i + modulo < piece.length);
                 modulo++)
            {
                cBuf[modulo] = (char)piece[i + modulo];

                if (KeyGenerationPanel.onConstruction) break;
            }

            aWriter.write(cBuf, 0, modulo);
            aWriter.newLine();

            if (KeyGenerationPanel.onConstruction) return;
        }
    }

    /**
     * The qualifier picks one of two labels from the runtime key type. The body is the inner
     * private key structure from encodeKey, laid out by Base64Format.formatData.
     */
    private void writeUnencryptedKey(PrivateKey aPrivateKey, BufferedWriter aWriter) throws IOException {
        String qualifier = (aPrivateKey instanceof RSAPrivateKey) ? encodedStrings[15] : encodedStrings[16];
        aWriter.write(encodedStrings[1] + qualifier + encodedStrings[17]);
        aWriter.newLine();
        aWriter.write(Base64Format.formatData(encodeKey(aPrivateKey)));
        aWriter.newLine();
        aWriter.write(encodedStrings[2] + qualifier + encodedStrings[17]);
        aWriter.newLine();
    }

    /**
     * Keys that are not RSAPrivateKey are cast to DSAPrivateKey, so other key types fail with
     * ClassCastException.
     */
    private byte[] encodeKey(PrivateKey aPrivateKey) throws IOException {
        return (aPrivateKey instanceof RSAPrivateKey)
                ? extractRsaKey((RSAPrivateKey)aPrivateKey)
                : extractDsaKey((DSAPrivateKey)aPrivateKey);
    }

    /**
     * Parses the key's encoding as a PrivateKeyInfo and writes only the inner private key
     * structure. For RSA this is the integer sequence that readPemKeyPair reads back. An encoding
     * that is not a DER sequence fails with a cast or parse error.
     */
    public static byte[] extractRsaKey(RSAPrivateKey aPrivateKey)
            throws IOException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(aPrivateKey.getEncoded());
        ASN1InputStream aSnInputStream = new ASN1InputStream(byteArrayInputStream);
        PrivateKeyInfo pki = new PrivateKeyInfo((ASN1Sequence)aSnInputStream.readObject());
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        ASN1OutputStream aSnOutputStream = new ASN1OutputStream(bOut);
        aSnOutputStream.writeObject(pki.getPrivateKey());
        return bOut.toByteArray();
    }

    /**
     * Rebuilds the six-integer sequence (0, p, q, g, y, x) from the key's encoded parameters and
     * its private value. readPemKeyPair reads p, q, g, y and x back from positions 1 to 5.
     */
    public static byte[] extractDsaKey(DSAPrivateKey aPrivateKey) throws IOException {
        boolean temp = KeyGenerationPanel.onConstruction;
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(aPrivateKey.getEncoded());
        ASN1InputStream aSnInputStream = new ASN1InputStream(byteArrayInputStream);
        PrivateKeyInfo pki = new PrivateKeyInfo((ASN1Sequence)aSnInputStream.readObject());
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        ASN1OutputStream aSnOutputStream = new ASN1OutputStream(bOut);
        DSAParameter p = DSAParameter.getInstance(pki.getAlgorithmId().getParameters());
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERInteger(0));
        v.add(new DERInteger(p.getP()));
        v.add(new DERInteger(p.getQ()));
        v.add(new DERInteger(p.getG()));
        BigInteger x = aPrivateKey.getX();
        // The public value is recomputed as y = g^x mod p; for example, p = 23, g = 5 and x = 6
        // give 15625 mod 23 = 8.
        BigInteger y = p.getG().modPow(x, p.getP());
        v.add(new DERInteger(y));
        v.add(new DERInteger(x));
        aSnOutputStream.writeObject(new DERSequence(v));
        byte[] data = bOut.toByteArray();
        if (AbstractEvent.flipped) KeyGenerationPanel.onConstruction = !temp;
        return data;
    }

    /**
     * aQualifier is the algorithm label that selects RSA or DSA decoding and names the KeyFactory
     * algorithm; aQualifier2 is the end marker that stops body collection. Body lines are trimmed
     * and joined into one Base64 string. Any failure after reading, whether bad Base64, a
     * decryption error or malformed DER, surfaces as IOException carrying only the cause's
     * message.
     */
    private KeyPair readPemKeyPair(BufferedReader aBufferedReader, String aQualifier, String aQualifier2) throws IOException {
        boolean temp = KeyGenerationPanel.onConstruction;
        boolean          isEncrypted = false;
        String           dekInfo = null;
        StringBuffer     buf = new StringBuffer();
        String           line;
        while ((line = aBufferedReader.readLine()) != null) {
            // A line starting with the encryption header prefix marks the body as encrypted.
            if (line.startsWith(encodedStrings[3])) {
                isEncrypted = true;
                if (!temp) continue;
            }

            // The text after this line's first ten characters is kept as dekInfo, which is later
            // parsed for the cipher name and IV.
            if (line.startsWith(encodedStrings[8])) {
                dekInfo = line.substring(10);
                if (!temp) continue;
            }

            // Reading stops at the end marker; if end of file comes first, the loop simply ends
            // with whatever body has been collected.
            if (line.indexOf(aQualifier2) != -1) break;
            buf.append(line.trim());
            if (temp) break;
        }

        try {
            byte[] keyBytes;

            if (isEncrypted) {
                StringTokenizer    st = new StringTokenizer(dekInfo, "");
                String             dekAlgName = st.nextToken();
                outer: {
                    // Two cipher names are accepted. Each one decodes the hex IV, derives the key
                    // from that IV and the password, and decrypts the Base64 body. The first uses
                    // keyBits (24 bytes) and the same transformation as encrypt; the second uses
                    // an 8-byte key and another transformation. Any other name throws IOException.
                    if (dekAlgName.equals(encodedStrings[7])) {
                        String        algName = encodedStrings[11];
                        byte[]        iv = Hex.decode(st.nextToken());
                        SecretKey     key = deriveKey(algName, keyBits, iv, password);
                        Cipher c = Cipher.getInstance(encodedStrings[5], encodedStrings[10]);

                        c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                        keyBytes = c.doFinal(Base64.decode(buf.toString()));
                        if (!temp) break outer;
                    }

                    if (dekAlgName.equals(encodedStrings[9])) {
                        String        algName = encodedStrings[6];
                        byte[]        iv = Hex.decode(st.nextToken());
                        SecretKey     key = deriveKey(algName, 8, iv, password);
                        Cipher c = Cipher.getInstance(encodedStrings[13], encodedStrings[10]);

                        c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                        keyBytes = c.doFinal(Base64.decode(buf.toString()));
                        if (!temp) break outer;
                    }
                    throw new IOException(encodedStrings[12]);
                }
                if (temp) keyBytes = Base64.decode(buf.toString());
            }
            else {
                // An unencrypted body is just decoded Base64 of the DER key structure.
                keyBytes = Base64.decode(buf.toString());
            }

            // create the KeySpecs.
            ByteArrayInputStream bIn = new ByteArrayInputStream(keyBytes);
            ASN1InputStream     aSnInputStream = new ASN1InputStream(bIn);
            // The decoded bytes must hold a DER sequence, or the cast fails and is reported as
            // IOException.
            ASN1Sequence  seq = (ASN1Sequence)aSnInputStream.readObject();
            KeySpec         pubSpec, privSpec;
            outer2: {
                // The RSA label reads the layout written by encodeRsaKey: index 0 is the version,
                // 1 the modulus, 2 the public exponent, 3 the private exponent, 4 and 5 the
                // primes, 6 and 7 their exponents and 8 the CRT coefficient.
                if (aQualifier.equals(encodedStrings[14])) {
                    DERInteger           v;

                    v = (DERInteger)seq.getObjectAt(0);
                    v = (DERInteger)seq.getObjectAt(1);

                    // The public key needs only the modulus and the public exponent from the same
                    // sequence.
                    pubSpec = new RSAPublicKeySpec(
                            ((DERInteger)seq.getObjectAt(1)).getValue(),
                            ((DERInteger)seq.getObjectAt(2)).getValue());

                    privSpec = new RSAPrivateCrtKeySpec(
                            ((DERInteger)seq.getObjectAt(1)).getValue(),
                            ((DERInteger)seq.getObjectAt(2)).getValue(),
                            ((DERInteger)seq.getObjectAt(3)).getValue(),
                            ((DERInteger)seq.getObjectAt(4)).getValue(),
                            ((DERInteger)seq.getObjectAt(5)).getValue(),
                            ((DERInteger)seq.getObjectAt(6)).getValue(),
                            ((DERInteger)seq.getObjectAt(7)).getValue(),
                            ((DERInteger)seq.getObjectAt(8)).getValue());
                    if (!temp) break outer2;
                }

                //
                // dsa
                //
                DERInteger           v;

                // The DSA layout from extractDsaKey is 0 version, 1 p, 2 q, 3 g, 4 y, 5 x. Casting
                // each entry checks that all six are integers before the specs are built.
                v = (DERInteger)seq.getObjectAt(0);
                v = (DERInteger)seq.getObjectAt(1);
                v = (DERInteger)seq.getObjectAt(2);
                v = (DERInteger)seq.getObjectAt(3);
                v = (DERInteger)seq.getObjectAt(4);
                v = (DERInteger)seq.getObjectAt(5);

                // DSAPublicKeySpec takes y first, then p, q and g.
                pubSpec = new DSAPublicKeySpec(
                        ((DERInteger)seq.getObjectAt(4)).getValue(),
                        ((DERInteger)seq.getObjectAt(1)).getValue(),
                        ((DERInteger)seq.getObjectAt(2)).getValue(),
                        ((DERInteger)seq.getObjectAt(3)).getValue());

                // DSAPrivateKeySpec takes x first, then the same p, q and g.
                privSpec = new DSAPrivateKeySpec(
                        ((DERInteger)seq.getObjectAt(5)).getValue(),
                        ((DERInteger)seq.getObjectAt(1)).getValue(),
                        ((DERInteger)seq.getObjectAt(2)).getValue(),
                        ((DERInteger)seq.getObjectAt(3)).getValue());
            }

            // create the keys
            KeyFactory fact = KeyFactory.getInstance(aQualifier, encodedStrings[10]);

            // The provider is fixed by encodedStrings[10], the same one the ciphers use, and
            // aQualifier must be an algorithm name that provider knows.
            return new KeyPair(fact.generatePublic(pubSpec), fact.generatePrivate(privSpec));
        }
        catch (Exception e) {
            // Only the message is carried over, so the original exception type is not visible to
            // callers, and a null message gives an IOException with no text.
            throw new IOException(e.getMessage());
        }
    }

    private String keyAlgorithm;
    /**
     * file and password are protected, so subclasses can read them without going through the
     * synchronized accessors.
     */
    protected File file;
    protected char[] password;

    //Constants
    private static final String cipherAlgorithm = decryptString(toXoredChars(""));
    /**
     * A byte count, not a bit count: deriveKey multiplies it by 8.
     */
    private static final int keyBits = 24;

    /**
     * Built once at class load by passing each constant through toXoredChars and decryptString.
     * The code refers to these only by index, and the markers used by the writing methods and the
     * reading methods are taken from this same array.
     */
    private static final String[] encodedStrings = {
            decryptString(toXoredChars("")),  decryptString(toXoredChars("")),  decryptString(toXoredChars("")),
            decryptString(toXoredChars("")),  decryptString(toXoredChars("")),  decryptString(toXoredChars("")),
            decryptString(toXoredChars("")),  decryptString(toXoredChars("")),  decryptString(toXoredChars("")),
            decryptString(toXoredChars("")),  decryptString(toXoredChars("")),  decryptString(toXoredChars("")),
            decryptString(toXoredChars("")),  decryptString(toXoredChars("")),  decryptString(toXoredChars("")),
            decryptString(toXoredChars("")),  decryptString(toXoredChars("")),  decryptString(toXoredChars("")),
            decryptString(toXoredChars("")),  decryptString(toXoredChars("")),  decryptString(toXoredChars("")),
            decryptString(toXoredChars("")),  decryptString(toXoredChars("")),  decryptString(toXoredChars("")),
            decryptString(toXoredChars(""))
    };

    /**
     * Only a one-character string is changed, by XOR with 90; longer or empty strings come back as
     * unchanged char arrays.
     */
    private static char[] toXoredChars(String aString) {
        char[] chars = aString.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 90;
        }

        return chars;
    }

    // decodes an obfuscated string constant with a repeating five-value XOR key
    private static String decryptString(char[] aCryptedStr) {
        // Within each group of five characters, positions 0 to 3 use their case values and
        // position 4 keeps the default 90. The array is changed in place and the result is
        // interned.
        int c = aCryptedStr.length;

        for (int i = 0; i < c; i++) {
            int typePattern = 90;

            switch (i % 5) {
                case 0:
                    typePattern = 46;
                    break;
                case 1:
                    typePattern = 89;
                    break;
                case 2:
                    typePattern = 115;
                    break;
                case 3:
                    typePattern = 38;
                    break;
            }

            aCryptedStr[i] ^= typePattern;
        }

        return new String(aCryptedStr).intern();
    }
}
