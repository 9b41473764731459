/*
 * Builds FTP servers for a subsystem from FtpServiceDescriptor objects and the configuration
 * cached per context, and rebuilds them when a matching ConfigurationRequest arrives. For each
 * server, createService builds a TransportFileSystem and a LoginAuthenticator, chooses a session
 * handler variant from the descriptor's type string, and binds the session, data-connection and
 * command handlers on one CommonEventContext. These go, with the UI, user and password-change
 * listeners, to a TransportService bound to the descriptor's host and port. The rule and searching
 * services are shared by all servers; everything else is created per server.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.ftp.FtpCommandHandler;
import com.elrorio.inet.ftp.FtpCommandHandler2;
import com.elrorio.inet.ftp.FtpCommandRouter;
import com.elrorio.inet.ftp.FtpDataConnectionHandler;
import com.elrorio.inet.ftp.FtpRequestHandler;
import com.elrorio.inet.ftp.SessionCommandHandler;
import com.elrorio.inet.ftp.session.AuthTlsHandler;
import com.elrorio.inet.ftp.session.FtpSessionHandler;
import com.elrorio.inet.ftp.session.SecureFtpHandler;
import com.elrorio.inet.ftp.session.SecureUserHandler;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.KeyPairRequest;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.PasswordChangeHandler;
import com.elrorio.inet.mft.subsystems.ResourceCollector;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.inet.mft.subsystems.SubsystemService;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.vfs.CredentialsUpdater;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

import java.util.Locale;
import java.util.Map;

public class FtpService extends SubsystemService {

    /**
     * FtpServerSettings is offered English as its only locale.
     */
    private static final Locale[] locales = { Locale.ENGLISH };
    private final DlpRuleService ruleService;
    private final SearchingService searchingService;
    public static boolean instanceFlag;

    /**
     * Index 5 is passed to the superclass, index 0 is the owner name for the file store and
     * connection handler, and indexes 1 to 4 are compared with the descriptor type.
     */
    private static final String[] strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public FtpService(String name, SubsystemContext context, Configuration configuration, DlpRuleService ruleService, SearchingService searchingService) {
        super(strings[5], name, context, configuration);
        Assert.notNull(ruleService);
        this.ruleService = ruleService;
        Assert.notNull(searchingService);
        this.searchingService = searchingService;
    }

    /**
     * Follows the save, cache and rebuild sequence. Only an exact FtpConfiguration is handled, and
     * any exception becomes a RequestException for this request. A failed rebuild leaves the new
     * configuration saved while some old servers remain.
     */
    public synchronized void handle(ConfigurationRequest e, EventContext client) throws Request.RequestException {
        Configuration configuration = e.getConfiguration();
        if (FtpConfiguration.class != configuration.getClass()) {
            return;
        }

        EventContext context = e.getContext();
        FtpConfiguration ftpConfiguration = (FtpConfiguration) configuration;
        try {
            saveConfiguration(context.getName(), ftpConfiguration);
            configurations.put(context.getName(), ftpConfiguration);
            refreshServices(context);
        } catch (Exception t) {
            throw new Request.RequestException(e, t);
        }
    }

    @Override
    protected boolean acceptsDescriptor(ServiceDescriptor d) {
        // Exact class comparison, so subclasses of FtpServiceDescriptor are rejected.
        return FtpServiceDescriptor.class == d.getClass();
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor d, final EventContext c) throws Exception {
        boolean flag = instanceFlag;

        FtpServiceDescriptor descriptor = (FtpServiceDescriptor) d;
        // The cast throws ClassCastException if the configuration cached for this context is not
        // an FtpConfiguration.
        FtpConfiguration configuration = (FtpConfiguration) getConfiguration(c.getName());
        TransportFileSystem fileStore = new TransportFileSystem(c, strings[0], ruleService, searchingService);
        // This one authenticator is both the session handler's credentials updater and the
        // TransportService's, and the single file store backs the session handler and every
        // command handler.
        LoginAuthenticator credentialsUpdater = new LoginAuthenticator(c, new ResourceCollector(c, true));
        FtpSessionHandler sessionHandler = createSessionHandler(descriptor, configuration, credentialsUpdater, fileStore);
        // A fresh mediator per server keeps one server's handler bindings apart from another's.
        CommonEventContext mediator = new CommonEventContext();
        bindHandlers(configuration, mediator, fileStore, sessionHandler);

        TransportService server =  new TransportService(
                descriptor.getHost(),
                descriptor.getPort(),
                new WebDavConnectionHandler(c, strings[0]),
                credentialsUpdater, new UserEventListener(c),
                new UiHandler(c),
                new PasswordChangeHandler(c),
                sessionHandler,
                mediator);
        if (flag) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return server;
    }

    private FtpSessionHandler createSessionHandler(FtpServiceDescriptor descriptor, FtpConfiguration configuration, CredentialsUpdater credentialsUpdater, VirtualFileStore fileStore) throws Exception {
        String alias = descriptor.getKeyAlias();
        // A key pair is requested only when the alias is a valid string. Otherwise the settings
        // carry a null private key and null certificates.
        KeyPairRequest r = StringTools.isValidString(alias)? this.context.post(new KeyPairRequest(alias)) : null;
        FtpServerSettings settings = new FtpServerSettings(
                configuration, locales, r!= null? r.getPrivateKey() : null, r!= null? r.getCertificates() : null, null
        );

        // Types are matched ignoring case, in the order of indexes 2, 4, 3, 1. A null or unknown
        // type falls through to the plain FtpSessionHandler, as does a match on index 2.
        String type = descriptor.getType();
        if (strings[2].equalsIgnoreCase(type)) {
            return new FtpSessionHandler(credentialsUpdater, fileStore, settings);
        }

        if (strings[4].equalsIgnoreCase(type)) {
            return new SecureFtpHandler(credentialsUpdater, fileStore, settings);
        }

        if (strings[3].equalsIgnoreCase(type)) {
            return new AuthTlsHandler(credentialsUpdater, fileStore, settings);

        }

        if (strings[1].equalsIgnoreCase(type)) {
            return new SecureUserHandler(credentialsUpdater, fileStore, settings);
        }

        return new FtpSessionHandler(credentialsUpdater, fileStore, settings);
    }

    private void bindHandlers(FtpConfiguration configuration, EventContext mediator, VirtualFileStore fileStore, FtpSessionHandler sessionHandler) {
        // Binds seven handlers, all for ProtocolEvent, starting with the session handler; each
        // command handler gets the same file store.
        mediator.bind(ProtocolEvent.class, sessionHandler);
        mediator.bind(ProtocolEvent.class, createDataHandler(configuration, fileStore));
        mediator.bind(ProtocolEvent.class, new FtpCommandHandler(fileStore));
        mediator.bind(ProtocolEvent.class, new FtpCommandHandler2(fileStore));
        mediator.bind(ProtocolEvent.class, new FtpCommandRouter(fileStore));
        mediator.bind(ProtocolEvent.class, new SessionCommandHandler(fileStore));
        mediator.bind(ProtocolEvent.class, new FtpRequestHandler(fileStore));
    }

    private FtpDataConnectionHandler createDataHandler(FtpConfiguration configuration,  VirtualFileStore fileStore) {
        // Passive/active data connections take their redirection address, port range, timeout and
        // buffer sizes from the configuration.
        return new FtpDataConnectionHandler(
                fileStore,
                configuration.getRedirectionIp(),
                configuration.getPortRange(),
                configuration.getDataConnectionTimeout(),
                configuration.getReceiveBufferSize(),
                configuration.getSendBufferSize()
        );
    }

    /**
     * A context with no services map yet is left alone. Otherwise each server is disposed before
     * its replacement is built and stored through setValue. An exception from createService leaves
     * that entry holding the disposed server and stops the loop.
     */
    private void refreshServices(EventContext context) throws Exception {
        boolean flag = instanceFlag;

        Map<ServiceDescriptor, Service<EventContext>> services = this.services.get(context.getName());
        if (services == null) {
            return;
        }

        for (Map.Entry<ServiceDescriptor, Service<EventContext>> e : services.entrySet()) {
            FtpServiceDescriptor d = (FtpServiceDescriptor) e.getKey();
            e.getValue().dispose();
            e.setValue(createService(d, context));
            if (flag) {
                break;
            }
        }
    }

    /**
     * A one-character input is XORed with 84 here and with 13 at index 0 in decodeString, for a
     * net key of 84 ^ 13 = 89.
     */
    private static char[] toXorChars(String s){
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (84 ^ arr[0]);
        }

        return arr;
    }

    // Decodes a string constant that is stored XOR-encoded.
    private static String decodeString(char[] arr) {
        char[] source = arr;
        int length = arr.length;

        // The key depends on the index modulo 5: 13, 78, 63, 60, 84. For example, index 6 gives 6
        // % 5 = 1 and key 78.
        for(int i = 0; i < length; ++i) {
            char c = source[i];
            switch(i % 5) {
                case 0:
                    arr[i] = (char) (13 ^ c);
                    break;
                case 1:
                    arr[i] = (char) (78 ^ c);
                    break;
                case 2:
                    arr[i] = (char) (63 ^ c);
                    break;
                case 3:
                    arr[i] = (char) (60 ^ c);
                    break;
                default:
                    arr[i] = (char) (84 ^ c);
            }
        }

        return new String(arr).intern();
    }
}
