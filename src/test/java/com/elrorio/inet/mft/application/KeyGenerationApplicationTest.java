package com.elrorio.inet.mft.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.keystore.SshPublicKeyFile;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The key generation tool: its start stops at its empty hidden option names; behind it, the key
 * pair it generates is written to the private key file in PKCS#8, and the SSH public key file
 * stops at its empty hidden character set.
 */
public class KeyGenerationApplicationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startStopsAtItsEmptyOptionNames() {
        try {
            // The class's static initializer fails on this first use, before main's body runs.
            KeyGenerationApplication.main(new String[0]);
            fail("the tool started");
        } catch (ExceptionInInitializerError e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        } catch (NoClassDefFoundError e) {
            // its initializer already failed in this JVM (another test loaded the class first)
            assertTrue(String.valueOf(e.getCause()).contains(IllegalArgumentException.class.getName()));
        }
    }

    @Test
    public void generatedKeyPairIsWrittenToItsFiles() throws Exception {
        // The provider's default RSA key size; nothing here depends on the size.
        KeyPair keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        File privateFile = folder.newFile("key");

        new PKCS8KeyPairFile(privateFile).setKeyPair(new KeyPairRecord(keyPair));
        // The file holds exactly the key's getEncoded bytes, which for an RSA private key are
        // PKCS#8 DER, with no text wrapping.
        assertArrayEquals(keyPair.getPrivate().getEncoded(), Files.readAllBytes(privateFile.toPath()));

        try {
            // newFile creates "key.pub" first; the exception comes from the character set lookup
            // while writing.
            new SshPublicKeyFile(folder.newFile("key.pub")).setPublicKey(new PublicKeyRecord(keyPair.getPublic()));
            fail("the public key was written in an empty character set");
        } catch (UnsupportedEncodingException expected) {
        }
    }
}
