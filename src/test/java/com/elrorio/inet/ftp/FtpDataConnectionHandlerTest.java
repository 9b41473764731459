package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionEventContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.mft.NamedPairRequest2;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.security.access.IPAccessService;
import com.elrorio.inet.mft.subsystems.transport.WebDavConnectionHandler;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The FTP service's data connection handler asks, before each data connection command (here PASV), about the
 * control connection's address; the transport's connection listener (bound as FtpService binds it) hands the
 * question to the domain, where the IP access service answers. In the server no command reaches the handler:
 * the FTP service stops at its commands' empty hidden names (see FtpServiceTest), and the handler's own start
 * on a connection stops where its data connector and the session's locale share one empty hidden attribute
 * key; so PASV is handed to the handler here as the connection would hand it. The reply texts come from a
 * bundle under an empty hidden name, so the codes are recorded where the replies are sent.
 */
public class FtpDataConnectionHandlerTest {

    @Test
    public void aBlockedAddressIsRefusedItsDataConnection() throws Exception {
        CommonEventContext domain = new CommonEventContext("domain");
        // The IP access service started on the domain answers the address questions the handler
        // asks.
        new IPAccessService(new IPAccessRule("*", "any", true)).start(domain);
        List<Integer> codes = new ArrayList<Integer>();
        // The store is a stub, and the other options are null or 0; only reportError is
        // overridden, and it records the code.
        FtpDataConnectionHandler handler = new FtpDataConnectionHandler(stub(VirtualFileStore.class), null, null, 0L, null, null) {
            protected void reportError(EventContext context, int code) {
                codes.add(code);
            }
        };
        CommonEventContext mediator = new CommonEventContext();
        // The connection listener hands the handler's questions from the mediator to the domain.
        mediator.bind(ProtocolEvent.class, new WebDavConnectionHandler(domain, "ftp"));
        ConnectionEventContext connection = new ConnectionEventContext(mediator, stub(Connection.class), true);
        // Dispatching the event gives the listener this connection.
        new ProtocolEvent(mediator, connection).dispatch();
        SessionContext session = new SessionContext(new TransportAddress("127.0.0.1", 21), new TransportAddress("127.0.0.1", 40000));
        session.account = new Account("user", "user", new char[0], new VirtualFileDescriptor[0], null);
        OperationContextHolder.OPERATION_CONTEXT.set(connection, session);

        // The block must be posted before the command is handled, or the address is still allowed.
        domain.post(new NamedPairRequest2("127.0.0.1", "too many failed logins"));
        handler.handle(new EmptyItem(connection));
        // A blocked address gets 421, and the control connection is closed.
        assertEquals(Arrays.asList(421), codes);
        assertTrue(connection.isClosed());
    }

    /** A connection from 127.0.0.1:40000 to 127.0.0.1:21. */
    private static <T> T stub(Class<T> type) {
        // The (Object) casts keep the nested ternary from taking type int; without them the final
        // null would be unboxed and throw NullPointerException.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) ->
                method.getName().endsWith("Address") ? "127.0.0.1" : method.getName().equals("getRemotePort") ? (Object) 40000
                        : method.getName().equals("getLocalPort") ? (Object) 21 : null));
    }
}
