package com.elrorio.util.keystore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.security.cert.Certificate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class KeyStoreFilesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keyPairIsWrittenToAndReadFromAKeyStoreFile() throws Exception {
        TestKeys keys = new TestKeys();
        File file = folder.newFile("server.p12");
        // Passwords and the certificate chain are set before setKeyPair, which writes the file.
        JCEKeyPairFile out = new JCEKeyPairFile("PKCS12", file, "server");
        out.setPassword("store".toCharArray());
        out.setKeyPassword("store".toCharArray());
        out.setCertificateChain(new Certificate[]{keys.certificate});
        out.setKeyPair(new KeyPairRecord(keys.pair));

        // The reader gets no alias; the store holds one entry, written under "server".
        JCEKeyPairFile in = new JCEKeyPairFile("PKCS12", file, null);
        in.setPassword("store".toCharArray());
        in.setKeyPassword("store".toCharArray());
        KeyPairRecord record = in.getKeyPair();
        assertArrayEquals(keys.pair.getPrivate().getEncoded(), record.getPrivate().getEncoded());
        assertEquals(keys.certificate, in.getCertificateChain()[0]);

        // A wrong store password must surface as IOException.
        in.setPassword("wrong".toCharArray());
        try {
            in.getKeyPair();
            fail("read with a wrong store password");
        } catch (IOException expected) {
        }
    }

    /**
     * Without a certificate chain the key pair cannot be written, and setKeyPair throws
     * IOException.
     */
    @Test(expected = IOException.class)
    public void keyPairIsNotWrittenWithoutCertificateChain() throws Exception {
        TestKeys keys = new TestKeys();
        new JCEKeyPairFile("PKCS12", folder.newFile("k.p12"), "k").setKeyPair(new KeyPairRecord(keys.pair));
    }

    @Test
    public void certificateIsWrittenToAndReadFromARawFile() throws Exception {
        TestKeys keys = new TestKeys();
        RawCertificateFile file = new RawCertificateFile("X.509", folder.newFile("c.der"));
        // One object acts as both exporter and importer; a single certificate reads back as a
        // one-element chain.
        CertificateExporter exporter = file;
        exporter.setCertificate(new CertificateRecord(keys.certificate));
        CertificateChainImporter importer = file;
        assertArrayEquals(new Certificate[]{keys.certificate}, importer.getCertificateChain());
    }
}
