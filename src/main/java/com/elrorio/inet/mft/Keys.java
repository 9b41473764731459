package com.elrorio.inet.mft;

import com.elrorio.pgp.PGPKeystoreCodec;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateMapCodec;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairMapCodec;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyMapCodec;
import com.elrorio.util.keystore.files.jce.DSAKeyPairReader;
import com.elrorio.util.keystore.files.jce.JCEPublicKeyReader;
import com.elrorio.util.keystore.files.jce.RSAKeyPairReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Wrapper over the key managers used for key operations, kept as Base64-encoded data.
 */
public class Keys {

    private static final CertificateMapCodec CERTIFICATE_MAP_CODEC = new CertificateMapCodec();

    private static final PublicKeyMapCodec PUBLIC_KEY_MAP_CODEC = new PublicKeyMapCodec(
        new JCEPublicKeyReader(decodeXor(toXorChars("")), null),
        new JCEPublicKeyReader(decodeXor(toXorChars("")), null),
        new JCEPublicKeyReader(decodeXor(toXorChars("")), null)
    );

    private static final KeyPairMapCodec KEY_PAIR_MAP_CODEC = new KeyPairMapCodec(
        new RSAKeyPairReader(null),
        new DSAKeyPairReader(null)
    );

    private static final PGPKeystoreCodec PGP_KEYSTORE_CODEC = new PGPKeystoreCodec();

    private String certificatesData;

    private String publicKeysData;

    private String keyPairsData;

    private String pgpKeysData;

    private static final String[] labels = {
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars(""))
    };

    /**
     * <p>Creates a serializable instance of this keystore collection.</p>
     *
     * @param certificateMap The certificate keys.
     * @param publicKeyMap The public keys.
     * @param keyPairMap The key pairs.
     * @param pgpKeystore The PGP keys.
     *
     * @throws Exception If an error occurs.
     */
    public Keys(
        CertificateMap certificateMap,
        PublicKeyMap publicKeyMap,
        KeyPairMap keyPairMap,
        PgpKeystore pgpKeystore
    ) throws Exception {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        CERTIFICATE_MAP_CODEC.write(certificateMap, out);
        certificatesData = Base64Format.formatData(out.toByteArray());

        out.reset();
        PUBLIC_KEY_MAP_CODEC.write(publicKeyMap, out);
        publicKeysData = Base64Format.formatData(out.toByteArray());

        out.reset();
        KEY_PAIR_MAP_CODEC.write(keyPairMap, out);
        keyPairsData = Base64Format.formatData(out.toByteArray());

        out.reset();
        PGP_KEYSTORE_CODEC.write(pgpKeystore, out);
        pgpKeysData = Base64Format.formatData(out.toByteArray());
    }

    public Keys() {
    }

    /**
     * @return The certificates (serialized).
     */
    public String getCertificatesData() {

        return certificatesData;
    }

    /**
     * @param certificatesData The certificates (serialized).
     *
     * @throws NullPointerException Invalid argument.
     */
    public void setCertificatesData(String certificatesData) {

        Assert.notNull(certificatesData);
        this.certificatesData = certificatesData;
    }

    /**
     * @return The certificates (deserialized).
     *
     * @throws Exception If an error occurs.
     */
    public CertificateMap getCertificates() throws Exception {

        byte[] data = Base64Format.parseData(certificatesData);

        return CERTIFICATE_MAP_CODEC.read(new ByteArrayInputStream(data));
    }

    /**
     * @return The public keys (serialized).
     */
    public String getPublicKeysData() {

        return publicKeysData;
    }

    /**
     * @param publicKeysData The public keys (serialized).
     *
     * @throws NullPointerException Invalid argument.
     */
    public void setPublicKeysData(String publicKeysData) {

        Assert.notNull(publicKeysData);
        this.publicKeysData = publicKeysData;
    }

    /**
     * @return The public keys (deserialized).
     *
     * @throws Exception If an error occurs.
     */
    public PublicKeyMap getPublicKeys() throws Exception {

        byte[] data = Base64Format.parseData(publicKeysData);

        return PUBLIC_KEY_MAP_CODEC.read(new ByteArrayInputStream(data));
    }

    /**
     * @return The key pairs (serialized).
     */
    public String getKeyPairsData() {

        return keyPairsData;
    }

    /**
     * @param keyPairsData The key pairs (serialized).
     *
     * @throws NullPointerException Invalid argument.
     */
    public void setKeyPairsData(String keyPairsData) {

        Assert.notNull(keyPairsData);
        this.keyPairsData = keyPairsData;
    }

    /**
     * @return The key pairs (deserialized).
     *
     * @throws Exception If an error occurs.
     */
    public KeyPairMap getKeyPairs() throws Exception {

        byte[] data = Base64Format.parseData(keyPairsData);

        return KEY_PAIR_MAP_CODEC.read(new ByteArrayInputStream(data));
    }

    /**
     * @return The PGP keys (serialized).
     */
    public String getPgpKeysData() {

        return pgpKeysData;
    }

    /**
     * @param pgpKeysData The PGP keys (serialized).
     *
     * @throws NullPointerException Invalid argument.
     */
    public void setPgpKeysData(String pgpKeysData) {

        Assert.notNull(pgpKeysData);
        this.pgpKeysData = pgpKeysData;
    }

    /**
     * @return The PGP keys (deserialized).
     *
     * @throws Exception If an error occurs.
     */
    public PgpKeystore getPgpKeys() throws Exception {

        byte[] data = Base64Format.parseData(pgpKeysData);

        return PGP_KEYSTORE_CODEC.read(new ByteArrayInputStream(data));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {

        return labels[0] + certificatesData +
            '\'' +
            labels[1] + publicKeysData +
            '\'' +
            labels[3] + keyPairsData +
            '\'' +
            labels[2] + pgpKeysData +
            '\'' +
            '}';
    }

    private static char[] toXorChars(String value) {

        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x56;

        return chars;
    }

    private static String decodeXor(char[] chars) {

        int i, j;
        for (i = 0, j = chars.length; i < j; i += 1) {
            switch (i % 5) {
                case 0 :
                    chars[i] ^= 0x40;
                    break;
                case 1 :
                    chars[i] ^= 0x52;
                    break;
                case 2 :
                    chars[i] ^= 0x64;
                    break;
                case 3 :
                    chars[i] ^= 0x36;
                    break;
                default:
                    chars[i] ^= 0x56;
            }
        }

        return new String(chars).intern();
    }
}
