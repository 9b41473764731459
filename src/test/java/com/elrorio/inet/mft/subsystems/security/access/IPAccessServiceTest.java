package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.KeyRequest;
import com.elrorio.inet.mft.NamedPairRequest2;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.mft.subsystems.management.codec.XMLMessageCodec;
import com.elrorio.inet.mft.subsystems.transport.WebDavConnectionHandler;
import com.elrorio.inet.vfs.FileSystemException;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.net.Connection;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.socket.SocketSyncMessageConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * A domain's IP access service as its factory makes it from the domain's rules, asked by the transport's
 * connection listener (as the FTP, SFTP and WebDAV services bind it) when a client connects over
 * loopback: the first rule whose address mask (a wildcard) matches refuses or lets the client in, an
 * unmatched address is refused.
 */
public class IPAccessServiceTest {

    private ServerSocket server;
    private Socket accepted;
    private Connection client;
    private CommonEventContext domain;
    private WebDavConnectionHandler listener;

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
        client = new SocketSyncMessageConnector<Message>(new ConnectionDescriptor(new TransportAddress("127.0.0.1", server.getLocalPort()), 5000L),
                null, null, new XMLMessageCodec()).connect();
        // The client's connect completes against the backlog of 5, so accepting only after it
        // returns does not block.
        accepted = server.accept();
        domain = new CommonEventContext("domain");
        // Each onConnect asks the domain's access service about the client's address and throws
        // FileSystemException to refuse it.
        listener = new WebDavConnectionHandler(domain, "ftp");
    }

    @After
    public void tearDown() throws Exception {
        client.close();
        accepted.close();
        server.close();
    }

    @Test
    public void theRulesRefuseOrLetTheClientIn() throws Exception {
        IPAccessService service = new IPAccessService(new IPAccessRule("10.*", "office", true));
        service.start(domain);
        assertRefused();

        // The first matching rule decides: the loopback refusal comes before the "*" that would
        // let it in.
        service.setRules(new IPAccessRule[]{new IPAccessRule("127.0.0.1", "loopback", false), new IPAccessRule("*", "any", true)});
        assertRefused();

        service.setRules(new IPAccessRule[]{new IPAccessRule("127.*", "loopback", true)});
        listener.onConnect(client);
    }

    @Test
    public void aBlockedAddressIsRefusedUntilUnblocked() throws Exception {
        IPAccessService service = new IPAccessService(new IPAccessRule("*", "any", true));
        service.start(domain);
        listener.onConnect(client);

        // Blocking adds a refusing rule for the exact address ahead of the existing rules, as the
        // two checks below show.
        domain.post(new NamedPairRequest2("127.0.0.1", "too many failed logins"));
        assertRefused();
        assertEquals("127.0.0.1", service.getRules()[0].getAddressMask());
        assertFalse(service.getRules()[0].isAllowed());

        // Unblocking removes that rule again, leaving only the original "*".
        domain.post(new KeyRequest("127.0.0.1"));
        listener.onConnect(client);
        assertEquals(1, service.getRules().length);
    }

    /**
     * Passes only if onConnect throws FileSystemException; returning normally means the client was
     * let in.
     */
    private void assertRefused() {
        try {
            listener.onConnect(client);
            fail("the client is refused");
        } catch (FileSystemException expected) {
        }
    }
}
