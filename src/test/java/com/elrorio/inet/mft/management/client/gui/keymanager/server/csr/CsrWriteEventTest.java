package com.elrorio.inet.mft.management.client.gui.keymanager.server.csr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The key manager's "generate CSR" action hands the request to the writer that its CSR button binds; the writer
 * signs with an algorithm whose name is an empty hidden string, so the request is never written and the failure
 * reaches the action.
 */
public class CsrWriteEventTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CommonEventContext events = new CommonEventContext();

    private KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // The small key size keeps generation quick. Signing never completes, so the key itself is
        // not checked.
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    @Test
    public void theWriterStopsAtItsEmptyHiddenSignatureAlgorithm() throws Throwable {
        File file = new File(folder.getRoot(), "server.csr");
        // This constructor binds the writer to the events context. Without it, execute raises
        // HandleException, as the second test shows.
        new CsrFileWriter(events);
        try {
            new CsrWriteEvent(events, "CN=files.example", keyPair(), file.getPath()).execute();
            fail();
        } catch (HandleException e) {
            throw e;
        } catch (Throwable expected) {
            // The signing failure leaves no file behind.
            assertFalse(file.exists());
        }
    }

    @Test(expected = HandleException.class)
    public void aRequestThatNoWriterTakesFails() throws Throwable {
        // No CsrFileWriter is made on this context, so no writer takes the request.
        new CsrWriteEvent(events, "CN=files.example", keyPair(), new File(folder.getRoot(), "x.csr").getPath()).execute();
    }
}
