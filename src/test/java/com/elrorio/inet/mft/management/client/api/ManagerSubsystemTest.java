package com.elrorio.inet.mft.management.client.api;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The management client API that the console commands and the GUI open: creating it stops at the
 * SSL tools' default parameters, whose protocol name is an empty hidden string.
 */
public class ManagerSubsystemTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void creationStopsAtItsSslContext() throws Exception {
        // Both files are left empty, and creation fails before their content is shown to matter.
        File keystore = folder.newFile("client.keystore");
        File parameters = folder.newFile("ssl.parameters");
        try {
            new ManagerSubsystem(new ManagerConfiguration("127.0.0.1", 10880, 30000L, "admin", "secret"), keystore, parameters);
            fail("the management client was created");
        } catch (ExceptionInInitializerError e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        } catch (NoClassDefFoundError e) {
            // the SSL tools' initializer already failed in this JVM (another test loaded the class first)
            assertTrue(String.valueOf(e.getCause()).contains(IllegalArgumentException.class.getName()));
        }
    }
}
