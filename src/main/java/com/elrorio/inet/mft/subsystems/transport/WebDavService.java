/*
 * Builds and manages one WebAccessService for each WebDAV service descriptor of a configured
 * subsystem. Start loads language property files matching a pattern in a directory into a default
 * WebDavConfiguration, asks the context for the domains, refreshes configurations and collects
 * services, then logs and attaches. createService looks up the per-resource configuration and
 * creates one TransportFileSystem for both its WebDAV method handlers and its UI handlers. It then
 * hands both handler contexts, the merged languages, the logo and the connection, login and
 * listener collaborators to WebAccessService. A ConfigurationRequest for WebDAV saves and caches
 * the new configuration, and if that resource has a running service it disposes it and builds a
 * replacement from the same descriptor.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.DomainsRequest;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.PasswordChangeHandler;
import com.elrorio.inet.mft.subsystems.ResourceCollector;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.inet.mft.subsystems.AbstractConfiguredService;
import com.elrorio.inet.mft.subsystems.adhoctransfer.web.AdHocTransferPageHandler;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferServiceImpl;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdviceEmailSender;
import com.elrorio.inet.mft.subsystems.authentication.keystore.web.KeyStoreMessageHandler;
import com.elrorio.inet.mft.subsystems.docviewer.web.DocumentViewerMessageHandler;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.mft.transport.web.accounts.LogoutHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageAccountHandler;
import com.elrorio.inet.mft.transport.web.accounts.addressbook.ManageContactsHandler;
import com.elrorio.inet.mft.transport.web.accounts.branding.ManageBrandingHandler;
import com.elrorio.inet.mft.transport.web.accounts.dropzone.ManageDropZonesHandler;
import com.elrorio.inet.mft.transport.web.accounts.users.ChangePasswordHandler;
import com.elrorio.inet.mft.transport.web.accounts.users.ManageDataLossPreventionHandler;
import com.elrorio.inet.mft.transport.web.accounts.users.ManageIpAccessHandler;
import com.elrorio.inet.mft.transport.web.accounts.users.ManageUsersHandler;
import com.elrorio.inet.mft.transport.web.accounts.users.ManageVirtualPathsHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.AppletUiMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.CopyMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.DefaultMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.DeleteMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.GetMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.MkcolMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.MoveMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.OptionsMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.PropfindMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.ProppatchMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.PutMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.RefreshMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.SwitchUiMsgHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.TaggedPropertiesFile;
import com.elrorio.util.service.Service;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class WebDavService extends AbstractConfiguredService {

    /**
     * Each method that checks this reads it once into a local, so a change made during a call does
     * not affect that call.
     */
    public static boolean traceEnabled;

    private final String directory;
    private final String filePattern;
    private final DlpRuleService sessionFactory;
    private final SearchingService searchContext;

    public WebDavService(String name, SubsystemContext context, String directory, String filePattern, DlpRuleService sessionFactory, SearchingService searchContext) {
        // The subsystem type passed to the base class is a constant, and the starting
        // configuration is an empty WebDavConfiguration.
        super(encodedStrings[2], name, context, new WebDavConfiguration());

        Assert.notNull(directory);
        this.directory = directory;
        Assert.notNull(filePattern);
        this.filePattern = filePattern;
        Assert.notNull(sessionFactory);
        this.sessionFactory = sessionFactory;
        Assert.notNull(searchContext);
        this.searchContext = searchContext;
    }

    @Override
    public synchronized void handle(ConfigurationRequest request, EventContext eventContext) throws Request.RequestException {
        Configuration configuration = request.getConfiguration();
        // The class must match exactly, so a subclass of WebDavConfiguration is ignored too, and
        // in that case nothing is saved or cached.
        if (WebDavConfiguration.class != configuration.getClass()) {
            return;
        }

        // This name is the key into both configurations and services, and createService looks up
        // the configuration by the same name.
        String resourceName = request.getContext().getName();

        WebDavConfiguration webDavConfiguration = (WebDavConfiguration) configuration;
        try {
            // The configuration is saved before it is cached, so if saving throws, the in-memory
            // map keeps the old configuration and the error comes back as a RequestException.
            saveConfiguration(resourceName, webDavConfiguration);
            configurations.put(resourceName, webDavConfiguration);

            Pair pair = services.get(resourceName);
            // If the resource has no running service, the configuration is only stored and takes
            // effect the next time a service is created for it.
            if (pair == null) {
                return;
            }

            WebDavServiceDescriptor descriptor = (WebDavServiceDescriptor) pair.getFirst();
            Service oldService = (Service) pair.getSecond();
            // The old service is disposed before its replacement is built, and if createService
            // throws, setSecond is not reached and the exception is rethrown wrapped in a
            // RequestException.
            oldService.dispose();

            Service<EventContext> newService = createService(descriptor, request.getContext());
            pair.setSecond(newService);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    @Override
    protected void actualStart() throws Exception {
        // The languages are loaded first so that defaultConfiguration is set before any service
        // build reads it, and if no language file matches, start stops here before the domains are
        // requested.
        loadLanguages();
        // The same DomainsRequest object comes back from post, with the domains filled in for the
        // next line.
        DomainsRequest request = context.post(new DomainsRequest());
        Collection domains = request.getDomains();
        configurations = refreshDescriptors(domains);
        services = collectServices(domains);
        logStart();
        attach();
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Exact class equality, so only plain WebDavServiceDescriptor instances are accepted and
        // subclasses are not.
        return WebDavServiceDescriptor.class.equals(descriptor.getClass());
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        // No default descriptor exists, so services come only from the descriptors found in the
        // domains.
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor serviceDescriptor, EventContext context) throws Exception {
        boolean trace = traceEnabled;

        WebDavServiceDescriptor wrapped = (WebDavServiceDescriptor) serviceDescriptor;
        // Looked up by the context's name, the same key that handle(ConfigurationRequest) uses
        // when it caches a new configuration.
        WebDavConfiguration configuration = (WebDavConfiguration) getConfiguration(context.getName());

        // WebDAV method handlers go into navigationContext and the UI and account handlers into
        // applicationContext, but both sets share the one TransportFileSystem.
        CommonEventContext navigationContext = new CommonEventContext();
        // The same constant is also the owner name of the connection handler below, so the file
        // system and the connect and disconnect events use one label.
        TransportFileSystem transportFileSystem = new TransportFileSystem(context, encodedStrings[3], sessionFactory, searchContext);
        bindWebDavHandlers(navigationContext, context, transportFileSystem);

        CommonEventContext applicationContext = new CommonEventContext();
        bindUiHandlers(applicationContext, transportFileSystem);

        // HTTP and HTTPS permission come from the descriptor, while the applet, login info,
        // account link, document viewer and redirect settings come from the per-resource
        // configuration.
        WebAccessService subServer = new WebAccessService(
                navigationContext, applicationContext,
                wrapped.getHttpAllowed(), wrapped.getHttpsAllowed(),
                configuration.getAppletAllowed(),
                configuration.getShowLoginInfo(),
                configuration.getShowAccountLink(),
                configuration.getDocumentViewerEnabled(),
                configuration.getRedirectionUrl(),
                buildLanguageMap(configuration),
                buildLogoMap(configuration),
                new WebDavConnectionHandler(context, encodedStrings[3]),
                new LoginAuthenticator(context, new ResourceCollector(context, true)),
                transportFileSystem,
                new UserEventListener(context),
                new UiHandler(context),
                new PasswordChangeHandler(context)
        );

        if (trace) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }

        return subServer;
    }

    /**
     * Each default language is first passed to configuration.adjustLanguages, and then every
     * language of the configuration is mapped by its tag, with a later language replacing an
     * earlier one that has the same tag.
     */
    private Map<String, TaggedProperties> buildLanguageMap(WebDavConfiguration configuration) {
        boolean trace = traceEnabled;
        Map<String, TaggedProperties> languageMap = CollectionTools.newMap();

        // Set by loadLanguages during start, so this must run after a successful start.
        WebDavConfiguration defaultConfiguration = (WebDavConfiguration) this.defaultConfiguration;
        for (TaggedProperties language : defaultConfiguration.getLanguages()) {
            configuration.adjustLanguages(language);
            if (trace) {
                break;
            }
        }

        for (TaggedProperties language : configuration.getLanguages()) {
            languageMap.put(language.getTag(), language);
            if (trace) {
                break;
            }
        }
        return languageMap;
    }

    private Map<String, byte[]> buildLogoMap(WebDavConfiguration configuration) {
        Map<String, byte[]> logoMap = CollectionTools.newMap();
        // The map has one entry under a constant key, and its value is whatever getLogoBytes
        // returns, unchecked.
        logoMap.put(encodedStrings[1], configuration.getLogoBytes());
        return logoMap;
    }

    private void loadLanguages() throws Exception {
        boolean trace = traceEnabled;
        // File.listFiles returns null when the directory is missing or cannot be read, and that
        // case is handled the same as no matching files.
        File[] languages = new File(directory).listFiles(new FileNameFilter(filePattern));

        if (languages != null && languages.length != 0) {
            List<TaggedProperties> propertiesList = CollectionTools.newLinkedList();

            for (File language : languages) {
                // A file that fails to load is logged and skipped, so the list can end up shorter
                // than the number of matched files, or even empty, and start still goes on.
                loadLanguageFile(language, propertiesList);
                if (trace) {
                    break;
                }
            }
            TaggedProperties[] propertiesArray = propertiesList.toArray(new TaggedProperties[propertiesList.size()]);
            // The loaded languages are wrapped in the default configuration under defaultTag, and
            // the remaining arguments are fixed values.
            defaultConfiguration = new WebDavConfiguration(propertiesArray, defaultTag, true, "", true, true, false);
        } else {
            // The message format gets filePattern first and directory second.
            throw new Exception(String.format(encodedStrings[0], filePattern, directory));
        }
    }

    /**
     * One handler is bound per WebDAV method, all sharing the file system, and DefaultMsgHandler
     * is bound after all the method-specific ones.
     */
    private void bindWebDavHandlers(EventContext navigationContext, EventContext context, TransportFileSystem transportFileSystem) throws Request.RequestException {
        navigationContext.bind(ProtocolEvent.class, new CopyMsgHandler(transportFileSystem));
        navigationContext.bind(ProtocolEvent.class, new DeleteMsgHandler(transportFileSystem));
        navigationContext.bind(ProtocolEvent.class, new GetMsgHandler(transportFileSystem));
        navigationContext.bind(ProtocolEvent.class, new MkcolMsgHandler(transportFileSystem));
        navigationContext.bind(ProtocolEvent.class, new MoveMsgHandler(transportFileSystem));
        navigationContext.bind(ProtocolEvent.class, new OptionsMsgHandler(transportFileSystem));
        navigationContext.bind(ProtocolEvent.class, new PropfindMsgHandler(transportFileSystem));
        navigationContext.bind(ProtocolEvent.class, new ProppatchMsgHandler(transportFileSystem));
        navigationContext.bind(ProtocolEvent.class, new PutMsgHandler(transportFileSystem));
        navigationContext.bind(ProtocolEvent.class, new DefaultMsgHandler(transportFileSystem));
    }

    /**
     * Only the storage, viewer and ad-hoc handlers get the file system, and the account and
     * management handlers are built without arguments.
     */
    private void bindUiHandlers(EventContext context, TransportFileSystem transportFileSystem) {
        context.bind(ProtocolEvent.class, new SwitchUiMsgHandler(transportFileSystem));
        context.bind(ProtocolEvent.class, new AppletUiMsgHandler(transportFileSystem));
        context.bind(ProtocolEvent.class, new RefreshMsgHandler(transportFileSystem));
        context.bind(ProtocolEvent.class, new LogoutHandler());
        context.bind(ProtocolEvent.class, new DocumentViewerMessageHandler(transportFileSystem));
        context.bind(ProtocolEvent.class, new ManageAccountHandler());
        context.bind(ProtocolEvent.class, new ManageUsersHandler());
        context.bind(ProtocolEvent.class, new ManageVirtualPathsHandler());
        context.bind(ProtocolEvent.class, new ManageDataLossPreventionHandler());
        context.bind(ProtocolEvent.class, new ManageIpAccessHandler());
        context.bind(ProtocolEvent.class, new ManageBrandingHandler());
        context.bind(ProtocolEvent.class, new ManageDropZonesHandler());
        context.bind(ProtocolEvent.class, new ChangePasswordHandler());
        context.bind(ProtocolEvent.class, new KeyStoreMessageHandler());
        context.bind(ProtocolEvent.class, new ManageContactsHandler());
        // this.context is the subsystem's own context, not the parameter named context, which here
        // is the application context being filled.
        AdHocTransferServiceImpl adHocService = new AdHocTransferServiceImpl(this.context, transportFileSystem, new AdviceEmailSender(this.context));
        context.bind(ProtocolEvent.class, new AdHocTransferPageHandler(adHocService));
    }

    /**
     * Any exception from opening or parsing the file is caught and logged, so one bad language
     * file never aborts loadLanguages.
     */
    private void loadLanguageFile(File file, List<TaggedProperties> languages) {
        try {
            FileSource source = new FileSource(file);
            TaggedPropertiesFile propertiesFile = new TaggedPropertiesFile(source);
            languages.add(propertiesFile.read());
        } catch (Exception e) {
            logError(e);
        }
    }

    private void logError(Exception e) {
        // The warning is logged with the exception attached, and only when WARNING is loggable.
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, encodedStrings[4], e);
        }
    }

    /**
     * The tag given to the default configuration built in loadLanguages.
     */
    private static final String defaultTag = decode(toChars(""));

    private static final String[] encodedStrings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };

    /**
     * Only a one-character input gets the extra XOR with the fixed mask before the keyed pass.
     */
    private static char[] toChars(final String str) {
        final char[] ret = str.toCharArray();
        if (ret.length == 1)
          ret[0] ^= 0x62;
        return ret;
    }

    // XOR-decodes a masked string constant
    private static String decode(final char[] str) {
        final char[] ks = {58,76,79,21,98};
        // The key cycles every five chars, so for example index 5 uses ks[0] again.
        for (int i = 0, n = str.length; i < n; ++i)
          str[i] ^= ks[i % ks.length];
        return new String(str).intern();
    }
}
