/*
 * Turns SFTP service descriptors into running server services and rebuilds them when a context's
 * configuration changes. The constructor takes registries of key exchanges, ciphers, MACs and
 * compressions. createService then assembles a chain: protocol-version start goes to transport,
 * then to authentication, then to the connection service, then to the session channel service.
 * That last service serves the SFTP subsystem and runs SCP command lines. Transport offers only
 * algorithms named both in the stored SftpConfiguration and in the registries, kept in
 * configuration order. A new SftpConfiguration is saved, cached in the inherited configurations
 * map, and then applied by disposing and recreating each service registered under that context
 * name.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.BindHandler;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.ConfigurationListRequest;
import com.elrorio.inet.mft.KeyPairRequest;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.inet.mft.subsystems.PasswordChangeHandler;
import com.elrorio.inet.mft.subsystems.SubsystemService;
import com.elrorio.inet.mft.subsystems.ResourceCollector;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.scp.CommandLine;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.MessageCodec;
import com.elrorio.inet.sftp.impl.v1.ServiceFactory1;
import com.elrorio.inet.sftp.impl.v2.ServiceFactory2;
import com.elrorio.inet.sftp.impl.v3.ServiceFactory3;
import com.elrorio.inet.ssh.impl.ServerProtocolService;
import com.elrorio.inet.ssh.impl.common.CipherFactory;
import com.elrorio.inet.ssh.impl.common.CompressionFactory;
import com.elrorio.inet.ssh.impl.common.MacFactory;
import com.elrorio.inet.ssh.impl.common.ProtocolVersion;
import com.elrorio.inet.ssh.impl.common.StartProtocolVersionRequest;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgDebug;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexdhInit;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexdhReply;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexinit;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgNewkeys;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.impl.v2.services.CommandLineExecutor;
import com.elrorio.inet.ssh.impl.v2.services.ConnectionService;
import com.elrorio.inet.ssh.impl.v2.services.DSAFormatService;
import com.elrorio.inet.ssh.impl.v2.services.HostKeyService;
import com.elrorio.inet.ssh.impl.v2.services.PasswordAndPublicKeyAuthenticationService;
import com.elrorio.inet.ssh.impl.v2.services.PasswordAuthenticationService;
import com.elrorio.inet.ssh.impl.v2.services.PasswordOrPublicKeyAuthenticationService;
import com.elrorio.inet.ssh.impl.v2.services.PublickeyAuthenticationService;
import com.elrorio.inet.ssh.impl.v2.services.RSAFormatService;
import com.elrorio.inet.ssh.impl.v2.services.ServerAuthenticationService;
import com.elrorio.inet.ssh.impl.v2.services.ServerTransportService;
import com.elrorio.inet.ssh.impl.v2.services.SessionChannelService;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.service.Service;

import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class SftpServerSubsystem extends SubsystemService {

    /**
     * SSH transport message classes handed to every ServerTransportService that
     * createTransportService builds.
     */
    private static final Class[] messageTypes;

    static {
        messageTypes = new Class[]{
                SshMsgDebug.class,
                SshMsgDisconnect.class,
                SshMsgIgnore.class,
                SshMsgKexdhInit.class,
                SshMsgKexdhReply.class,
                SshMsgKexinit.class,
                SshMsgNewkeys.class,
                SshMsgUnimplemented.class,
                SshMsgUnknown.class,
        };
    }

    /**
     * One command-line formatter shared by every SCP executor this subsystem creates.
     */
    private final static CommandLine.Formatter formatter = new CommandLine.Formatter(false);

    /**
     * Shared SCP message codec passed to every ScpCommandExecutor.
     */
    private static final DataCodec<Message> messageCodec = new MessageCodec();
    /**
     * Fallback of 128 KiB (131072 bytes), used by createExecutor when a buffer size is not
     * configured.
     */
    private static final int defaultBufferSize = 128 * 1024;
    /**
     * Algorithm registries keyed by name. buildAlgorithms reports their keys, and the add* methods
     * look configured names up in them.
     */
    private final Map<String, BindHandler> kexes;
    private final Map<String, CipherFactory> ciphers;
    private final Map<String, MacFactory> macs;
    private final Map<String, CompressionFactory> compressions;
    private final ExecutorService executor;
    private final DlpRuleService handlerFactory;
    private final SearchingService searchHandler;
    public static boolean flag;

    public SftpServerSubsystem(String name, SubsystemContext subsystemContext, Configuration configuration,
                               Map<String, BindHandler> kexes,
                               Map<String, CipherFactory> ciphers,
                               Map<String, MacFactory> macs,
                               Map<String, CompressionFactory> compressions, ExecutorService executor,
                               DlpRuleService handlerFactory, SearchingService searchHandler) {

        super(strings[12], name, subsystemContext, configuration);

        // Every dependency is checked for null before it is stored, so later methods use the
        // fields without checks.
        Assert.notNull(kexes);
        this.kexes = kexes;
        Assert.notNull(ciphers);
        this.ciphers = ciphers;
        Assert.notNull(macs);
        this.macs = macs;
        Assert.notNull(compressions);
        this.compressions = compressions;
        Assert.notNull(executor);
        this.executor = executor;
        Assert.notNull(handlerFactory);
        this.handlerFactory = handlerFactory;
        Assert.notNull(searchHandler);
        this.searchHandler = searchHandler;
    }

    /**
     * Synchronized, so two configuration updates on this instance cannot interleave their save,
     * cache and rebuild steps.
     */
    public synchronized void handle(ConfigurationRequest request, EventContext context) throws Request.RequestException {
        Configuration configuration = request.getConfiguration();
        // Exact class comparison: any other configuration type, including a subclass of
        // SftpConfiguration, is ignored and the method returns without error.
        if (SftpConfiguration.class != configuration.getClass()) {
            return;
        }
        // The request's own context supplies the name under which the configuration is saved and
        // whose services are rebuilt, not the event context passed in.
        EventContext requestContext = request.getContext();

        SftpConfiguration sftpConfiguration = (SftpConfiguration)configuration;
        try {
            // Order matters. The configuration is persisted first, then cached so that
            // getConfiguration returns it when refreshServices recreates the services. Any
            // failure, including one during rebuilding, is wrapped in a RequestException; this
            // method does not undo steps already done.
            saveConfiguration(requestContext.getName(), sftpConfiguration);
            configurations.put(requestContext.getName(), sftpConfiguration);
            refreshServices(requestContext);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    @Override
    public void handle(ConfigurationListRequest configurationListRequest, EventContext context) {
        // After the base class adds its entries, appends one SftpAlgorithms listing every
        // registered algorithm name.
        super.handle(configurationListRequest, context);
        configurationListRequest.addConfiguration(buildAlgorithms());
    }

    @Override
    protected boolean acceptsDescriptor(ServiceDescriptor descriptor) {
        // Exact class match, so subclasses of SftpServiceDescriptor are not accepted.
        return SftpServiceDescriptor.class == descriptor.getClass();
    }

    @SuppressWarnings({"unchecked"})
    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        boolean flag = SftpServerSubsystem.flag;
        SftpServiceDescriptor sftpServiceDescriptor = (SftpServiceDescriptor)descriptor;
        // Reads the configuration cached under this context's name; handle stores it there before
        // refreshServices calls this method.
        SftpConfiguration sftpConfiguration = (SftpConfiguration) getConfiguration(context.getName());
        CommonEventContext eventContext = new CommonEventContext();

        ServerProtocolService serverProtocolService = createServerProtocolService(sftpConfiguration);
        ServerTransportService transportService = createTransportService(sftpServiceDescriptor, sftpConfiguration);
        ServerAuthenticationService authenticationService = createAuthenticationService(context, sftpServiceDescriptor, sftpConfiguration);
        ConnectionService connectionService = createConnectionService();
        SessionChannelService sessionChannelService = createSessionChannelService();
        // SFTP protocol service over its own TransportFileSystem; it is bound as a session
        // subsystem below.
        com.elrorio.inet.sftp.impl.ServerProtocolService sftpService = logMissingDescriptors(context);
        CommandLineExecutor executor = createExecutor(context, sftpConfiguration);

        // Wiring follows the chain in order. Transport binds authentication under strings[6],
        // authentication binds the connection service under strings[5], and the connection service
        // takes the session channel service. Session channels serve subsystem strings[7] and pass
        // command lines to the SCP executor.
        serverProtocolService.bind(StartProtocolVersionRequest.class, transportService);
        transportService.bindService(strings[6], authenticationService);
        authenticationService.bindService(strings[5], connectionService);
        connectionService.bindService(sessionChannelService);
        sessionChannelService.bindSubsystem(strings[7], sftpService);
        sessionChannelService.setCommandLineExecutor(executor);

        // Listens on the descriptor's host and port. The configured buffer sizes are passed as
        // they are, possibly null, unlike createExecutor, which substitutes a default. This builds
        // its own LoginAuthenticator and ResourceCollector, separate from the ones inside the
        // authentication service, and receives the protocol service chain and the SFTP service.
        SecureTransportService serverService = new SecureTransportService(sftpServiceDescriptor.getHost(), sftpServiceDescriptor.getPort(), sftpConfiguration.getReceiveBufferSize(),
                sftpConfiguration.getSendBufferSize(), new WebDavConnectionHandler(context, strings[0]), new LoginAuthenticator(context,
                new ResourceCollector(context, true)), new UserEventListener(context), new UiHandler(context), new ProtocolVersionForwarder(context),
                new PasswordChangeHandler(context), serverProtocolService, sftpService, eventContext);

        if (flag) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return serverService;
    }

    /**
     * Binds the version 1, 2 and 3 service instances all to the same StartProtocolVersionRequest
     * type. They share one TransportFileSystem created with strings[0] and the subsystem's rule
     * and searching services.
     */
    private com.elrorio.inet.sftp.impl.ServerProtocolService logMissingDescriptors(EventContext context) {

        com.elrorio.inet.sftp.impl.ServerProtocolService service = new com.elrorio.inet.sftp.impl.ServerProtocolService();
        TransportFileSystem fs = new TransportFileSystem(context, strings[0], handlerFactory, searchHandler);
        service.bind(com.elrorio.inet.sftp.impl.StartProtocolVersionRequest.class, ServiceFactory1.getServiceInstance(fs));
        service.bind(com.elrorio.inet.sftp.impl.StartProtocolVersionRequest.class, ServiceFactory2.getServiceInstance(fs));
        service.bind(com.elrorio.inet.sftp.impl.StartProtocolVersionRequest.class, ServiceFactory3.getServiceInstance(fs));
        return service;
    }

    private CommandLineExecutor createExecutor(EventContext context, SftpConfiguration sftpConfiguration) {
        // A null configured size falls back to defaultBufferSize, and the executor gets the larger
        // of the two. For example, a send size of 65536 with no receive size gives max(65536,
        // 131072) = 131072.
        int sendBufferSize = sftpConfiguration.getSendBufferSize() != null ? sftpConfiguration.getSendBufferSize().intValue() :
                defaultBufferSize;

        int receiveBufferSize = sftpConfiguration.getReceiveBufferSize() != null ? sftpConfiguration.getReceiveBufferSize()
                .intValue() : defaultBufferSize;

        // Uses its own TransportFileSystem created with strings[1], separate from the SFTP one,
        // plus the shared ExecutorService.
        return new ScpCommandExecutor(formatter, messageCodec, new TransportFileSystem(context, strings[1], handlerFactory, searchHandler),
                executor, Math.max(sendBufferSize, receiveBufferSize));
    }

    private SessionChannelService createSessionChannelService() {
        return new SessionChannelService();
    }

    private ConnectionService createConnectionService() {
        return new ConnectionService();
    }

    private ServerAuthenticationService createAuthenticationService(EventContext context, SftpServiceDescriptor descriptor,
                                                                    SftpConfiguration sftpConfiguration) throws Exception {
        // Every branch wraps this same authenticator. The descriptor only chooses the service
        // type, and the configured banner is passed through unchanged.
        LoginAuthenticator authenticationService = new LoginAuthenticator(context, new ResourceCollector(context, true));
        String authenticationType = descriptor.getAuthenticationType();
        String authBanner = sftpConfiguration.getAuthBanner();

        // Matches the descriptor's authentication type case-insensitively. A null or unmatched
        // type falls back to password authentication, the same result as the strings[10] branch.
        if (strings[10].equalsIgnoreCase(authenticationType)) {
            return new PasswordAuthenticationService(authenticationService, authBanner);
        } else if (strings[9].equalsIgnoreCase(authenticationType)) {
            return new PublickeyAuthenticationService(authenticationService, authBanner);
        } else if (strings[11].equalsIgnoreCase(authenticationType)) {
            return new PasswordOrPublicKeyAuthenticationService(authenticationService, authBanner);
        } else if (strings[8].equalsIgnoreCase(authenticationType)) {
            return new PasswordAndPublicKeyAuthenticationService(authenticationService, authBanner);
        } else {
            return new PasswordAuthenticationService(authenticationService, authBanner);
        }
    }

    private ServerTransportService createTransportService(SftpServiceDescriptor sftpServiceDescriptor,
                                                          SftpConfiguration sftpConfiguration) throws Exception {
        // Steps run in this order: host key, key exchanges, ciphers, MACs, compressions, then RSA
        // and DSA format services. Both format services are bound for ProtocolEvent with
        // strings[4].
        ServerTransportService transportService = new ServerTransportService(messageTypes);
        addHostKeyService(transportService, sftpServiceDescriptor);
        addKexServices(transportService, sftpConfiguration);
        addCiphers(transportService, sftpConfiguration);
        addMacs(transportService, sftpConfiguration);
        addCompressions(transportService, sftpConfiguration);
        transportService.bind(ProtocolEvent.class, new RSAFormatService(strings[4]));
        transportService.bind(ProtocolEvent.class, new DSAFormatService(strings[4]));
        return transportService;
    }

    private ServerProtocolService createServerProtocolService(SftpConfiguration sftpConfiguration) throws Exception {
        // Announces protocol version 2.0 with the configured software version, and passes the
        // configured connection timeout and startup banner through.
        return new ServerProtocolService(sftpConfiguration.getConnectionTimeout(), sftpConfiguration.getStartupBanner(),
                new ProtocolVersion(2, 0, sftpConfiguration.getSoftwareVersion(), null));
    }

    private SftpAlgorithms buildAlgorithms() {
        // Names come from the registries' key sets, not from the configuration, so the result
        // lists what can be enabled; each array follows its map's iteration order.
        Collection<String> kexes = this.kexes.keySet();
        Collection<String> ciphers = this.ciphers.keySet();
        Collection<String> macs = this.macs.keySet();
        Collection<String> compressions = this.compressions.keySet();
        return new SftpAlgorithms(kexes.toArray(new String[kexes.size()]), ciphers
                .toArray(new String[ciphers.size()]), macs.toArray(new String[macs
                .size()]), compressions.toArray(new String[compressions.size()]));
    }

    private void addHostKeyService(ServerTransportService transportService, SftpServiceDescriptor sftpServiceDescriptor)
            throws Exception {
        // Posts a KeyPairRequest for the descriptor's key alias on the inherited context. An RSA
        // public key registers the host key under strings[2]; any other key type is registered
        // under strings[3].
        KeyPair keyPair = context.post(new KeyPairRequest(sftpServiceDescriptor.getKeyAlias())).getKeyPair();
        HostKeyService hostKeyService = new HostKeyService(keyPair);
        transportService.addKeyService(keyPair.getPublic() instanceof RSAPublicKey ? strings[2] : strings[3], hostKeyService);
    }

    /**
     * Keeps the configured names that have a registered key exchange, in configuration order, and
     * sets them as the negotiation sequence; unknown names are skipped without error. Example:
     * configured [a, b, c] with only a and c registered gives the sequence [a, c]. If nothing
     * matches, an empty sequence is still set.
     */
    private void addKexServices(ServerTransportService transportService, SftpConfiguration sftpConfiguration) {
        boolean flag = SftpServerSubsystem.flag;
        List<String> kexNames = CollectionTools.newLinkedList();
        for (String kexName : sftpConfiguration.getSupportedKexes()) {
            BindHandler kex = kexes.get(kexName);
            if (kex != null) {
                transportService.addKexService(kexName, kex);
                kexNames.add(kexName);
            }
            if (flag) {
                break;
            }
        }
        transportService.setKexSequence(kexNames.toArray(new String[kexNames.size()]));
    }

    /**
     * Same filtering as addKexServices, applied to the cipher registry and the configured cipher
     * names.
     */
    private void addCiphers(ServerTransportService transportService, SftpConfiguration sftpConfiguration) {
        boolean flag = SftpServerSubsystem.flag;
        List<String> cipherNames = CollectionTools.newLinkedList();
        for (String cipherName : sftpConfiguration.getSupportedCiphers()) {
            CipherFactory cipherFactory = ciphers.get(cipherName);
            if (cipherFactory != null) {
                transportService.addCipher(cipherName, cipherFactory);
                cipherNames.add(cipherName);
            }
            if (flag) {
                break;
            }
        }
        transportService.setCipherSequence(cipherNames.toArray(new String[cipherNames.size()]));
    }

    /**
     * Same filtering as addKexServices, applied to the MAC registry and the configured MAC names.
     */
    private void addMacs(ServerTransportService transportService, SftpConfiguration sftpConfiguration) {
        boolean flag = SftpServerSubsystem.flag;
        List<String> macNames = CollectionTools.newLinkedList();
        for (String macName : sftpConfiguration.getSupportedMacs()) {
            MacFactory macFactory = macs.get(macName);
            if (macFactory != null) {
                transportService.addMac(macName, macFactory);
                macNames.add(macName);
            }
            if (flag) {
                break;
            }
        }
        transportService.setMacSequence(macNames.toArray(new String[macNames.size()]));
    }

    /**
     * Same filtering as addKexServices, applied to the compression registry and the configured
     * compression names.
     */
    private void addCompressions(ServerTransportService transportService, SftpConfiguration sftpConfiguration) {
        boolean flag = SftpServerSubsystem.flag;
        List<String> compressionNames = CollectionTools.newLinkedList();
        for (String compression : sftpConfiguration.getSupportedCompressions()) {
            CompressionFactory compressionFactory = compressions.get(compression);
            if (compressionFactory != null) {
                transportService.addCompression(compression, compressionFactory);
                compressionNames.add(compression);
            }
            if (flag) {
                break;
            }
        }
        transportService.setCompressionSequence(compressionNames.toArray(new String[compressionNames.size()]));
    }

    /**
     * Rebuilds the services registered under the context's name and does nothing when there are
     * none. Each old service is disposed before its replacement is created and stored back into
     * the same entry under the same descriptor key. If createService throws, the disposed service
     * stays in its entry and the remaining entries are not visited.
     */
    private void refreshServices(EventContext context) throws Exception {
        boolean flag = SftpServerSubsystem.flag;
        Map scopedServices = services.get(context.getName());
        if (scopedServices == null) {
            return;
        }
        for (Map.Entry entry : (Set<Map.Entry>) scopedServices.entrySet()) {
            // The cast relies on only SftpServiceDescriptor keys being stored in this map.
            SftpServiceDescriptor descriptor = (SftpServiceDescriptor) entry.getKey();
            ((Service) entry.getValue()).dispose();
            // setValue replaces the value in place, with no structural change to the map, so this
            // loop can keep iterating.
            entry.setValue(this.createService(descriptor, context));
            if (flag) {
                break;
            }
        }
    }

    /**
     * Names and texts used throughout the class, filled once by the static block below.
     */
    private static final String[] strings;

    static {
        String str_0 = decodeString(encodeChars(""));
        String str_1 = decodeString(encodeChars(""));
        String str_2 = decodeString(encodeChars(""));
        String str_3 = decodeString(encodeChars(""));
        String str_4 = decodeString(encodeChars(""));
        String str_5 = decodeString(encodeChars(""));
        String str_6 = decodeString(encodeChars(""));
        String str_7 = decodeString(encodeChars(""));
        String str_8 = decodeString(encodeChars(""));
        String str_9 = decodeString(encodeChars(""));
        String str_10 = decodeString(encodeChars(""));
        String str_11 = decodeString(encodeChars(""));
        String str_12 = decodeString(encodeChars(""));
        strings = new String[]{
                str_0,
                str_1,
                str_2,
                str_3,
                str_4,
                str_5,
                str_6,
                str_7,
                str_8,
                str_9,
                str_10,
                str_11,
                str_12
        };
    }

    /**
     * Only a one-character input is XORed with 114 here; any other input is returned unchanged.
     */
    private static char[] encodeChars(String s) {
        char[] c = s.toCharArray();
        if(c.length == 1) {
            c[0] ^= 114;
        }
        return c;
    }

    /**
     * XORs each character in place with a key that repeats every five positions (59, 88, 97, 85,
     * 114), then interns the result.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, l = c.length; i < l; i++) {
            char k = c[i];
            int key;
            switch (i % 5) {
                case 0 : key = 59; break;
                case 1 : key = 88; break;
                case 2 : key = 97; break;
                case 3 : key = 85; break;
                default: key = 114;
            }
            c[i] = (char) (k ^ key);
        }
        return new java.lang.String(c).intern();
    }
}
