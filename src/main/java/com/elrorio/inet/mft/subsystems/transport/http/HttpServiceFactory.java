/*
 * Builds and rebuilds one HTTP file-transfer service per domain, each wired with its own event
 * context full of protocol handlers, a transport file system and the domain's HTTP settings. On
 * start, default language property files are loaded from resourcePath into a default
 * configuration. Domains are then fetched and the inherited configurations and services maps are
 * filled. Later configuration requests save and cache the new settings, then replace a running
 * service for that domain with a freshly created one. The static sharedFlag is read at the start
 * of several methods and, when nonzero, cuts loops short and flips AbstractEvent.toggleFlag.
 */
package com.elrorio.inet.mft.subsystems.transport.http;

import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.DomainRequest2;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainsRequest;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.AbstractConfiguredService;
import com.elrorio.inet.mft.subsystems.PasswordChangeHandler;
import com.elrorio.inet.mft.subsystems.ResourceCollector;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferAdviceStore;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferServiceImpl;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdviceEmailSender;
import com.elrorio.inet.mft.subsystems.adhoctransfer.web.AdHocTransferDownloadHandler;
import com.elrorio.inet.mft.subsystems.adhoctransfer.web.AdHocTransferPageHandler;
import com.elrorio.inet.mft.subsystems.adhoctransfer.web.AdHocTransferPlainTextHandler;
import com.elrorio.inet.mft.subsystems.authentication.keystore.web.KeyStoreMessageHandler;
import com.elrorio.inet.mft.subsystems.docviewer.web.DocumentViewerMessageHandler;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.mft.subsystems.tagging.web.KeywordRequestController;
import com.elrorio.inet.mft.subsystems.tagging.web.TagRequestController;
import com.elrorio.inet.mft.subsystems.transport.LoginAuthenticator;
import com.elrorio.inet.mft.subsystems.transport.TransportFileSystem;
import com.elrorio.inet.mft.subsystems.transport.UiHandler;
import com.elrorio.inet.mft.subsystems.transport.UserEventListener;
import com.elrorio.inet.mft.subsystems.transport.WebDavConnectionHandler;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.UploadFormMessageHandler;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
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
import com.elrorio.inet.mft.transport.web.storage.http.handlers.CwdMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.DeleteMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.DownloadMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.ListMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.MakeDirMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.MoveMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.RenameMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.SearchMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.SwitchUiMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.UploadMessageHandler;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.TaggedPropertiesFile;
import com.elrorio.util.service.Service;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * The configurations, services, context, repository, logger, configName and defaultConfiguration
 * members used below are inherited from AbstractConfiguredService.
 */
public class HttpServiceFactory extends AbstractConfiguredService {

    /**
     * Filled once in the static block. Index 0 is the warning log message, 1 is passed to
     * TransportFileSystem and WebDavConnectionHandler, 2 names the per-domain data file, 3 keys
     * the logo in the icon map, 4 is a format with two %s slots (basename, then path), and 5 goes
     * to the superclass constructor.
     */
    private static final String[] strings;
    /**
     * Becomes the logo of the default configuration built in initDefaults.
     */
    private static final String DEFAULT_LOGO;
    private static final String EMAIL_FILE_NAME;

    private final String resourcePath;
    private final String resourceBasename;
    private final DlpRuleService dlpService;
    private final SearchingService searchingService;
    /**
     * Public and mutable. Each method that uses it copies it into a local first, so one call sees
     * a single value even if another thread changes the field meanwhile.
     */
    public static int sharedFlag;

    static {
        // The array is filled completely and only then published to strings, so strings never
        // holds a partly filled table.
        String[] values = new String[6];
        DEFAULT_LOGO = decode(toChars(""));
        EMAIL_FILE_NAME = decode(toChars(""));
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        values[2] = decode(toChars(""));
        values[3] = decode(toChars(""));
        values[4] = decode(toChars(""));
        values[5] = decode(toChars(""));
        strings = values;
    }

    /**
     * Every dependency is required: each one is checked with Assert.notNull before it is stored.
     */
    public HttpServiceFactory(
            String name,
            SubsystemContext subsystemContext,
            String resourcePath,
            String resourceBasename,
            DlpRuleService dlpService,
            SearchingService searchingService) {
        // The superclass receives strings[5] and a fresh HttpConfiguration. Java requires this
        // call to come first, so the null checks only run after it.
        super(strings[5], name, subsystemContext, new HttpConfiguration());

        Assert.notNull(resourcePath);
        this.resourcePath = resourcePath;

        Assert.notNull(resourceBasename);
        this.resourceBasename = resourceBasename;

        Assert.notNull(dlpService);
        this.dlpService = dlpService;

        Assert.notNull(searchingService);
        this.searchingService = searchingService;
    }

    /**
     * Synchronized so that saving, caching and swapping a domain's service cannot interleave with
     * another configuration request or with service creation on this object.
     */
    public synchronized void handle(ConfigurationRequest request, EventContext context) throws Request.RequestException {
        Configuration configuration = request.getConfiguration();
        HttpConfiguration newConfiguration;
        // Uses exact class equality, so subclasses of HttpConfiguration and other configuration
        // types are ignored silently without saving anything.
        if (!HttpConfiguration.class.equals(configuration.getClass()))
            return;

        String domainName = request.getContext().getName();
        newConfiguration = (HttpConfiguration) configuration;
        try {
            // Saving happens before the cache update, so a failing save leaves the cached
            // configuration unchanged.
            saveConfiguration(domainName, newConfiguration);
            configurations.put(domainName, newConfiguration);
            Pair<ServiceDescriptor, Service<EventContext>> servicePair = services.get(domainName);
            // A domain with no running service keeps only the saved and cached configuration.
            // createService picks that configuration up later through getConfiguration.
            if (servicePair == null)
                return;

            ServiceDescriptor serviceDescriptor = servicePair.getFirst();
            Service<EventContext> service = servicePair.getSecond();

            // The old service is disposed before its replacement is built. The pair is updated in
            // place, so the map entry keeps its descriptor and only the service changes.
            service.dispose();
            servicePair.setSecond(createService((HttpServiceDescriptor) serviceDescriptor, request.getContext()));
        } catch (Exception e) {
            // Any failure, including a save error or a failing createService, is wrapped in a
            // RequestException tied to this request.
            throw new Request.RequestException(request, e);
        }
    }

    @Override
    protected void actualStart() throws Exception {
        initDefaults();

        Collection<Domain> domains = context.post(new DomainsRequest()).getDomains();
        configurations = refreshDescriptors(domains);
        services = collectServices(domains);

        logStart();
        attach();
    }

    @Override
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        // Exact class match: only HttpServiceDescriptor itself is accepted, not subclasses.
        return HttpServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        // Returns null, so no default HTTP descriptor is offered.
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor serviceDescriptor, EventContext context)
            throws Exception {
        // Taken once here so that the later toggle decision rests on the value seen at entry.
        int sharedFlag = HttpServiceFactory.sharedFlag;

        HttpServiceDescriptor httpServiceDescriptor = (HttpServiceDescriptor) serviceDescriptor;
        // Looked up by domain name. When called from handle, this finds the configuration that was
        // just put into the cache.
        HttpConfiguration configuration = (HttpConfiguration) getConfiguration(context.getName());

        // Each created service gets its own CommonEventContext. initMessageHandlers binds every
        // handler into it before HttpService receives it.
        CommonEventContext commonContext = new CommonEventContext();

        // This single file system instance is shared by the bound handlers and by the HttpService
        // below.
        TransportFileSystem transportFileSystem = new TransportFileSystem(
                context,
                strings[1],
                dlpService,
                searchingService);
        //init message handler
        initMessageHandlers(commonContext, context, transportFileSystem);

        // Opens the per-domain data file named by strings[2]; it backs the
        // AdHocTransferAdviceStore passed to the service.
        DataFile emailFile = repository.openDataFile(configName, context.getName(), strings[2]);

        // Display switches and timeouts come from the domain's HttpConfiguration, while the HTTP
        // and HTTPS allowances come from the descriptor.
        HttpService service = new HttpService(
                commonContext,
                httpServiceDescriptor.getHttpAllowed(),
                httpServiceDescriptor.getHttpsAllowed(),
                configuration.getRedirectionUrl(),
                configuration.getShowLoginInfo(),
                configuration.getShowAccountLink(),
                configuration.getShowButtonsShortcuts(),
                configuration.getShowTransferType(),
                configuration.getShowSearch(),
                configuration.getDocumentViewerEnabled(),
                configuration.getUseFlashUploadComponent(),
                configuration.getEmailFileTransferEnabled(),
                configuration.getConnectionTimeout(),
                getLanguages(configuration),
                getIcons(configuration),
                configuration.getAutoLogoutTimeout(),
                Arrays.asList(configuration.getUploadForms()),
                new AdHocTransferAdviceStore(emailFile),
                new WebDavConnectionHandler(context,strings[1]),
                new LoginAuthenticator(context, new ResourceCollector(context, true)),
                transportFileSystem,
                new UserEventListener(context),
                new UiHandler(context),
                new PasswordChangeHandler(context));

        // toggles a shared static flag when the shared counter is set
        if (sharedFlag != 0) {
            // The flip happens on every creation while sharedFlag is nonzero. For example, two
            // service creations in a row restore toggleFlag to its earlier value.
            AbstractEvent.toggleFlag = !AbstractEvent.toggleFlag;
        }

        return service;
    }

    /**
     * First merges each default language into the domain configuration with adjustLanguages, then
     * maps each of the configuration's languages by tag. If two languages share a tag, the later
     * one wins. With sharedFlag nonzero, only the first default is merged and the map holds at
     * most one entry.
     */
    private Map<String, TaggedProperties> getLanguages(HttpConfiguration configuration) {
        int sharedFlag = HttpServiceFactory.sharedFlag;

        Map<String, TaggedProperties> result = CollectionTools.newMap();
        for (TaggedProperties defaultLanguage : ((HttpConfiguration) defaultConfiguration).getLanguages()) {
            configuration.adjustLanguages(defaultLanguage);
            if (sharedFlag != 0) {
                break;
            }

        }
        for (TaggedProperties language : configuration.getLanguages()) {
            result.put(language.getTag(), language);
            if (sharedFlag != 0) {
                return result;
            }

        }
        return result;
    }

    /**
     * The map always has exactly one entry: the configuration's logo bytes under the key
     * strings[3].
     */
    private Map<String, byte[]> getIcons(HttpConfiguration configuration) {
        Map<String, byte[]> result = CollectionTools.newMap();
        result.put(strings[3], configuration.getLogoBytes());
        return result;
    }

    /**
     * Rebuilds defaultConfiguration from scratch on every start. Language files are those in
     * resourcePath whose names match the basename and the fixed suffix of ResourceFilenameFilter.
     */
    private void initDefaults() throws Exception {
        int sharedFlag = HttpServiceFactory.sharedFlag;

        // listFiles returns null when resourcePath is not a readable directory.
        File[] files = new File(resourcePath).listFiles(
                new ResourceFilenameFilter(resourceBasename));

        // A null result and an empty result are treated alike: the error message names the
        // basename and the path.
        if ((files == null) || (files.length == 0)) {
            throw new Exception(String.format(strings[4], resourceBasename, resourcePath));
        }

        List<TaggedProperties> languages = CollectionTools.newLinkedList();
        for (File languageFile : files) {
            // Unreadable files are logged and skipped, so languages can end up empty even when
            // matching files exist. With sharedFlag nonzero, only the first file is read.
            restoreLanguages(languageFile, languages);
            if (sharedFlag != 0) {
                break;
            }

        }

        // The languages keep the order that listFiles returned the files in.
        TaggedProperties[] array = languages.toArray(new TaggedProperties[languages.size()]);
        defaultConfiguration = new HttpConfiguration();

        ((HttpConfiguration) defaultConfiguration).setLogo(DEFAULT_LOGO);
        ((HttpConfiguration) defaultConfiguration).setLanguages(array);
        ((HttpConfiguration) defaultConfiguration).setRedirectionUrl("");
    }

    /**
     * Parses one tagged-properties file and appends it to the list. A failure is only logged, so
     * one bad file does not stop the others from loading.
     */
    private void restoreLanguages(File languageFile, List<TaggedProperties> languages) {
        try {
            languages.add(new TaggedPropertiesFile(new FileSource(languageFile)).read());
        } catch (Exception e) {
            logErrorRestoreResource(e);
        }
    }

    /**
     * Binds every handler to ProtocolEvent in the per-service context. The file-based handlers all
     * share transportFS, and the account handlers take no file system.
     */
    private void initMessageHandlers(
            EventContext commonContext,
            EventContext domainContext,
            VirtualFileStore transportFS) throws Request.RequestException {
        commonContext.bind(ProtocolEvent.class, new ManageAccountHandler());
        commonContext.bind(ProtocolEvent.class, new ManageUsersHandler());
        commonContext.bind(ProtocolEvent.class, new ManageVirtualPathsHandler());
        commonContext.bind(ProtocolEvent.class, new ManageDataLossPreventionHandler());
        commonContext.bind(ProtocolEvent.class, new ManageIpAccessHandler());
        commonContext.bind(ProtocolEvent.class, new ManageBrandingHandler());
        commonContext.bind(ProtocolEvent.class, new ManageDropZonesHandler());
        commonContext.bind(ProtocolEvent.class, new ManageContactsHandler());
        commonContext.bind(ProtocolEvent.class, new ChangePasswordHandler());

        commonContext.bind(ProtocolEvent.class, new CwdMessageHandler(transportFS));
        commonContext.bind(ProtocolEvent.class, new DeleteMessageHandler(transportFS));
        commonContext.bind(ProtocolEvent.class, new DownloadMessageHandler(transportFS));
        commonContext.bind(ProtocolEvent.class, new ListMessageHandler(transportFS));
        commonContext.bind(ProtocolEvent.class, new LogoutHandler());
        commonContext.bind(ProtocolEvent.class, new MakeDirMessageHandler(transportFS));
        commonContext.bind(ProtocolEvent.class, new RenameMessageHandler(transportFS));
        commonContext.bind(ProtocolEvent.class, new MoveMessageHandler(transportFS));
        commonContext.bind(ProtocolEvent.class, new UploadMessageHandler(transportFS));
        commonContext.bind(ProtocolEvent.class, new SwitchUiMessageHandler(transportFS));

        // A single ad hoc transfer service is shared by the download and page handlers. The
        // plain-text handler instead gets the domain context directly.
        AdHocTransferServiceImpl adHocTransferService =
                new AdHocTransferServiceImpl(
                        domainContext,
                        transportFS,
                        new AdviceEmailSender(domainContext));

        commonContext.bind(ProtocolEvent.class, new AdHocTransferPlainTextHandler(domainContext, transportFS));
        commonContext.bind(ProtocolEvent.class, new AdHocTransferDownloadHandler(adHocTransferService, transportFS));
        commonContext.bind(ProtocolEvent.class, new AdHocTransferPageHandler(adHocTransferService));

        commonContext.bind(ProtocolEvent.class, new DocumentViewerMessageHandler(transportFS));

        commonContext.bind(ProtocolEvent.class, new UploadFormMessageHandler());

        commonContext.bind(ProtocolEvent.class, new KeyStoreMessageHandler());

        commonContext.bind(ProtocolEvent.class, new SearchMessageHandler(transportFS));

        commonContext.bind(ProtocolEvent.class, new TagRequestController(transportFS));

        commonContext.bind(ProtocolEvent.class, new KeywordRequestController(transportFS));
    }

    private EventContext findDomain(String domainName) throws Request.RequestException {
        return context.post(new DomainRequest2(domainName)).getDomain();
    }

    /**
     * The log call is skipped entirely unless WARNING is enabled for the logger.
     */
    private void logErrorRestoreResource(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[0], e);
        }
    }

    // first stage of decoding an obfuscated string constant
    private static char[] toChars(String str) {
        // Only a one-character array gets its character XORed with 0x14 here. Arrays of any other
        // length pass through unchanged before decode.
        char[] c = str.toCharArray();
        if (c.length == 1)
            c[0] ^= 0x14;
        return c;
    }

    // second stage: XOR with a repeating five-character key
    private static String decode(char[] c) {
        // XORs each character in place with a key character chosen by its index modulo 5. For
        // example, index 7 gives 7 % 5 = 2, so that character is XORed with 'W'. The result is
        // interned.
        for (int i = 0, len = c.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= '\030';
                    break;
                case 1:
                    c[i] ^= '!';
                    break;
                case 2:
                    c[i] ^= 'W';
                    break;
                case 3:
                    c[i] ^= 'd';
                    break;
                default:
                    c[i] ^= '\024';
                    break;
            }
        }

        return new String(c).intern();
    }

    /**
     * Accepts a file only when its name both starts with the configured basename and ends with
     * fileSuffix. The directory argument is ignored.
     */
    protected static class ResourceFilenameFilter implements FilenameFilter {

        private final String basename;
        /**
         * Computed once when the nested class initializes, using the nested
         * prepareKeyCharsForFilter and decode, not the outer ones.
         */
        private static final String fileSuffix = decode(prepareKeyCharsForFilter(""));


        public ResourceFilenameFilter(String basename) {
            this.basename = basename;
        }

        public boolean accept(File dir, String name) {
            return (name.startsWith(basename)) && (name.endsWith(fileSuffix));
        }

        private static char[] prepareKeyCharsForFilter(String str) {
            char[] c = str.toCharArray();
            // Same shape as the outer toChars, but a one-character input is XORed with 'E'.
            if (c.length == 1)
                c[0] ^= 'E';
            return c;
        }

        /**
         * Same index-modulo-5 XOR scheme as the outer decode, but with a different five-character
         * key, so its output differs for the same input.
         */
        private static String decode(char[] c) {
            for (int i = 0, len = c.length; i < len; i++) {
                switch (i % 5) {
                    case 0:
                        c[i] ^= '\027';
                        break;
                    case 1:
                        c[i] ^= 'X';
                        break;
                    case 2:
                        c[i] ^= '\037';
                        break;
                    case 3:
                        c[i] ^= 'y';
                        break;
                    default:
                        c[i] ^= 'E';
                        break;
                }
            }

            return new String(c).intern();
        }
    }
}
