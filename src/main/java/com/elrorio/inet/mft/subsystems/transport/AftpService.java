/*
 * Builds and rebuilds the secure file-transfer servers of a subsystem from service descriptors and
 * the configuration cached for each context. When the base SubsystemService asks for a service,
 * createService builds a ServerService over a TCP or UDT connector. It also builds a VfsProtocol
 * that combines an SSL connection guard, a connection listener, a login authenticator and a
 * TransportFileSystem, and wraps both in a WebDavServer. A ConfigurationRequest carrying an
 * AftpServiceConfiguration saves and caches the new settings, then disposes and recreates the
 * context's existing servers so they use them. The executor, rule service and searching service
 * given to the constructor are shared by every server this instance builds.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.KeyMapsEvent;
import com.elrorio.inet.ConnectionGuard;
import com.elrorio.inet.Message2;
import com.elrorio.inet.SslConnectionProtector2;
import com.elrorio.inet.UdtAsyncConnector;
import com.elrorio.inet.VfsProtocol;
import com.elrorio.inet.mft.AftpServiceConfiguration;
import com.elrorio.inet.mft.AftpServiceDescriptor;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.KeyPairRequest;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.ResourceCollector;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.inet.mft.subsystems.SubsystemService;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.vfs.ConnectionListener;
import com.elrorio.inet.vfs.CredentialsUpdater;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.AsyncConnector;
import com.elrorio.util.net.AsyncMessageConnectionImpl;
import com.elrorio.util.net.ServerProtocol;
import com.elrorio.util.net.ServerService;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.socket.SocketSyncRawAcceptor;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.net.ssl.SslEngineServerParameters;
import com.elrorio.util.service.Service;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLContext;

public class AftpService extends SubsystemService {

    /**
     * Used as the name of every ServerService this class creates; decoded once when the class
     * loads.
     */
    private static final String serviceName = decodeString(toXorChars(""));
    /**
     * Passed as the owner name to each connection handler and file store.
     */
    private static final String ownerName = decodeString(toXorChars(""));
    /**
     * Fixed buffer factor handed to every VfsProtocol.
     */
    private static final int bufferFactor = 1;

    /**
     * Shared by the connectors and protocols of all servers, so its lifetime must cover every
     * server this instance creates.
     */
    private final ExecutorService executor;
    private final DlpRuleService ruleService;
    private final SearchingService searchingService;
    public static int instanceCount;

    /**
     * Index 0 is the name passed to the superclass constructor; index 1 is the first argument to
     * SSLContextTools.createContext.
     */
    private static final String[] strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public AftpService(String name, SubsystemContext context, AftpServiceConfiguration configuration, ExecutorService executor, DlpRuleService ruleService, SearchingService searchingService) {
        super(strings[0], name, context, configuration);

        int inc = instanceCount;

        // Assert.notNull rejects null for each of the three shared collaborators, so the
        // server-building methods use them without further checks.
        Assert.notNull(executor);
        this.executor = executor;
        Assert.notNull(ruleService);
        this.ruleService = ruleService;

        Assert.notNull(searchingService);
        this.searchingService = searchingService;

        if (AbstractEvent.flipped) {
            instanceCount = inc + 1;
        }
    }

    /**
     * Serializes calls on this instance, so two configuration requests cannot interleave saving
     * and rebuilding. Persisting comes first, then the in-memory map, then the rebuild. Any
     * exception in these steps is wrapped in a RequestException tied to the request. If the
     * rebuild fails, the new configuration stays saved and cached while some servers may still run
     * with the old one.
     */
    public synchronized void handle(ConfigurationRequest e, EventContext client) throws Request.RequestException {
        Configuration configuration = e.getConfiguration();
        // Only the exact class is handled; a subclass of AftpServiceConfiguration is ignored just
        // like any other type.
        if (AftpServiceConfiguration.class != configuration.getClass()) {
            return;
        }

        EventContext context = e.getContext();
        AftpServiceConfiguration aftpConfiguration = (AftpServiceConfiguration) configuration;
        try {
            saveConfiguration(context.getName(), aftpConfiguration);
            configurations.put(context.getName(), aftpConfiguration);
            refreshServices(context);
        } catch (Exception t) {
            throw new Request.RequestException(e, t);
        }
    }

    @Override
    protected boolean acceptsDescriptor(ServiceDescriptor d) {
        // Exact class comparison, so descriptors of a subclass are not accepted.
        return AftpServiceDescriptor.class == d.getClass();
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor d, final EventContext c) throws Exception {
        int inc = instanceCount;

        AftpServiceDescriptor descriptor = (AftpServiceDescriptor) d;
        // Reads the configuration cached under the context's name. If the stored value is another
        // Configuration type, the cast throws ClassCastException and no server is built.
        AftpServiceConfiguration configuration = (AftpServiceConfiguration) getConfiguration(c.getName());

        ServerService<Message2> service = createServerService(descriptor, configuration);
        ServerProtocol<Message2> p = createProtocol(descriptor, configuration, c);
        // displayName is inherited from the base class and labels the server.
        WebDavServer server = new WebDavServer(displayName, service, p);

        if (inc != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return server;
    }

    private ServerService<Message2> createServerService(AftpServiceDescriptor descriptor, AftpServiceConfiguration configuration) {
        AsyncConnector<SyncRawConnection> connector = createConnector(descriptor, configuration);
        return new ServerService<Message2>(connector, serviceName);
    }

    private AsyncConnector<SyncRawConnection> createConnector(AftpServiceDescriptor descriptor, AftpServiceConfiguration configuration) {
        // TCP descriptors get a socket acceptor with a fixed backlog of 5 and the configured send
        // and receive buffer sizes. Every other transport type uses the UDT connector.
        if (descriptor.getTransportType() == AftpServiceDescriptor.TransportType.TCP) {
            int backlog = 5;
            // The socket acceptor needs an int timeout, so the configured value is cast here; the
            // UDT branch receives it uncast.
            Integer timeout = (int) configuration.getTimeoutMillis();
            int socketReadBuffer = configuration.getTcpReceiveBufferSize();
            int socketWriteBuffer = configuration.getTcpSendBufferSize();
            return new SocketSyncRawAcceptor(descriptor.getAddress(), backlog, timeout, socketReadBuffer, socketWriteBuffer, executor);
        } else {
            return new UdtAsyncConnector(descriptor.getAddress(), configuration.getTimeoutMillis(), executor);
        }

    }

    private ConnectionListener createConnectionListener(EventContext context) {
        // A new listener is built per call, so servers never share one.
        return new WebDavConnectionHandler(context, ownerName);
    }

    private ServerProtocol<Message2> createProtocol(AftpServiceDescriptor descriptor, AftpServiceConfiguration configuration, EventContext context) throws Exception {
        // Each call builds a fresh listener, authenticator, file store and SSL guard, so no two
        // servers share them; only the executor is common. The read buffer size comes from the
        // configuration.
        ConnectionListener connectionListener = createConnectionListener(context);
        CredentialsUpdater credentialsUpdater = createCredentialsUpdater(context);
        VirtualFileStore fileStore = createFileStore(context);
        ConnectionGuard<AsyncMessageConnectionImpl<Message2>> connectionProtector = createSslProtector(descriptor, configuration, context);
        return new VfsProtocol(bufferFactor, connectionProtector, connectionListener, credentialsUpdater, fileStore, executor, configuration.getReadBufferSize());
    }

    private ConnectionGuard<AsyncMessageConnectionImpl<Message2>> createSslProtector(AftpServiceDescriptor descriptor, AftpServiceConfiguration configuration, EventContext context) throws Exception {
        // Uses the subsystem's own context field, not the context parameter, both to post the key
        // pair request for the descriptor's alias and to dispatch the KeyMapsEvent. An exception
        // from either aborts building the server.
        KeyPairRequest request = this.context.post(new KeyPairRequest(descriptor.getKeyAlias()));
        KeyMapsEvent keyMapsEvent = new KeyMapsEvent(this.context).dispatch();
        // The key pair supplies this server's private key and chain, and the KeyMapsEvent supplies
        // a further certificate set. The last argument is the negation of needClientAuth.
        SSLContext sslContext = SSLContextTools.createContext(strings[1], request.getPrivateKey(), request.getCertificates(), keyMapsEvent.getCertificates(), SSLContextTools.DEFAULT_PARAMETERS, !configuration.isNeedClientAuth());
        // Both boolean parameters receive the same needClientAuth value; the cipher suites come
        // straight from the configuration.
        SslEngineServerParameters parameters = new SslEngineServerParameters(configuration.isNeedClientAuth(), configuration.isNeedClientAuth(), configuration.getCipherSuites());
        return new SslConnectionProtector2(sslContext, parameters);
    }

    private CredentialsUpdater createCredentialsUpdater(EventContext context) {
        // The authenticator gets its own ResourceCollector for the same context.
        return new LoginAuthenticator(context, new ResourceCollector(context, true));
    }

    private VirtualFileStore createFileStore(EventContext context) {
        return new TransportFileSystem(context, ownerName, ruleService, searchingService);
    }

    /**
     * A context with no services map yet is left alone, so a configuration change never starts new
     * servers. It only replaces existing ones.
     */
    private void refreshServices(EventContext context) throws Exception {
        int inc = instanceCount;

        Map<ServiceDescriptor, Service<EventContext>> services = this.services.get(context.getName());
        if (services == null) {
            return;
        }

        for (Map.Entry<ServiceDescriptor, Service<EventContext>> e : services.entrySet()) {
            AftpServiceDescriptor d = (AftpServiceDescriptor) e.getKey();
            // Each old server is disposed before its replacement is built on the same descriptor.
            // Map.Entry.setValue replaces the value without changing the map's structure during
            // iteration. If createService throws, that entry keeps the disposed server and the
            // remaining entries are not rebuilt.
            e.getValue().dispose();
            e.setValue(createService(d, context));
            if (inc != 0) {
                break;
            }
        }
    }

    /**
     * Returns the characters of s. A one-character input is first XORed with 99 here and then with
     * 5 at index 0 in decodeString, for a net key of 5 ^ 99 = 102.
     */
    private static char[] toXorChars(String s){
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (99 ^ arr[0]);
        }

        return arr;
    }

    // Decodes a string constant that is stored XOR-encoded.
    private static String decodeString(char[] arr) {
        char[] source = arr;
        int length = arr.length;

        // The key depends on the index modulo 5: 5, 101, 24, 25, 99. For example, index 7 gives 7
        // % 5 = 2 and key 24. source and arr are the same array, and each slot is read before it
        // is written.
        for(int i = 0; i < length; ++i) {
            char c = source[i];
            switch(i % 5) {
                case 0:
                    arr[i] = (char) (5 ^ c);
                    break;
                case 1:
                    arr[i] = (char) (101 ^ c);
                    break;
                case 2:
                    arr[i] = (char) (24 ^ c);
                    break;
                case 3:
                    arr[i] = (char) (25 ^ c);
                    break;
                default:
                    arr[i] = (char) (99 ^ c);
            }
        }

        // The input array is overwritten in place, and the interned result lets equal constants
        // share one String.
        return new String(arr).intern();
    }
}
