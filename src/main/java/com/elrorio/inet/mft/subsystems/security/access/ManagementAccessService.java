package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.ManagementAccessRequest;
import com.elrorio.inet.mft.ManagementAccessRequestHandler;
import com.elrorio.inet.mft.events.ManagementAccessServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.ManagementAccessRequest2;
import com.elrorio.inet.mft.ManagementAccessRequestHandler2;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Special service that controls access to management server
 */
public class ManagementAccessService
    extends AbstractService<EventContext>
    implements ManagementAccessRequestHandler, ManagementAccessRequestHandler2, IPAccessRulesUpdatedEvent.Handler {

    //region Instance Variables

    private final DataFile<ManagementAccessServiceConfiguration> configurationFile;
    private final ManagementAccessServiceConfiguration defaultConfiguration;
    private final Logger logger;

    private ManagementAccessServiceConfiguration configuration;
    private IPAuthorizationService authorizationService;
    private IPAccessService accessService;

    //endregion

    //region Constructors

    public ManagementAccessService(
        DataFile<ManagementAccessServiceConfiguration> configurationFile,
        ManagementAccessServiceConfiguration defaultConfiguration
    ) {
        Assert.notNull(configurationFile);
        this.configurationFile = configurationFile;

        Assert.notNull(defaultConfiguration);
        this.defaultConfiguration = defaultConfiguration;

        this.logger = Logger.getLogger(messages[1]);

        logServiceCreated();
    }

    //endregion

    //region Methods

    public synchronized void handle(ManagementAccessRequest request, EventContext context) {
        request.setConfiguration(configuration);
    }

    public synchronized void handle(ManagementAccessRequest2 request, EventContext context)
        throws Request.RequestException {

        try {
            ManagementAccessServiceConfiguration configuration = request.getConfiguration();
            configurationFile.write(configuration);

            this.configuration = configuration;
            this.context.post(new ManagementAccessServiceConfigurationChangedEvent(this.configuration));

            initServices();
        }
        catch(Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    public synchronized void handle(IPAccessRulesUpdatedEvent event) {
        configuration.setRules(event.getRules());
        context.post(new ManagementAccessServiceConfigurationChangedEvent(configuration));

        try {
            configurationFile.write(configuration);
        }
        catch(Exception e) {
            logErrorStoreConfiguration(e);
        }
    }

    @Override
    public String toString() {
        return messages[9] + configurationFile +
            messages[8] + defaultConfiguration +
            messages[7] + configuration +
            messages[11] + authorizationService +
            messages[10] + accessService +
            '}';
    }

    //endregion

    //region Abstract Service Implementation

    @Override
    protected void actualStart() throws Exception {
        configuration = restoreConfiguration();

        initServices();

        logServiceStarted();
        attach();
    }

    @Override
    protected void actualStop() {
        detach();

        stopServices();

        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        disposeServices();

        logServiceDisposed();
    }

    //endregion

    //region Business Service Implementation

    private void attach() {
        context.attach(this, ManagementAccessRequest.class);
        context.attach(this, ManagementAccessRequest2.class);
        context.bind(IPAccessRulesUpdatedEvent.class, this);
    }

    private void detach() {
        context.detach(this, ManagementAccessRequest.class);
        context.detach(this, ManagementAccessRequest2.class);
        context.unbind(IPAccessRulesUpdatedEvent.class, this);
    }

    private ManagementAccessServiceConfiguration restoreConfiguration() {
        if(!configurationFile.readAllowed()) {
            logNoConfiguration();
            return defaultConfiguration;
        }

        try {
            ManagementAccessServiceConfiguration configuration = configurationFile.read();
            return configuration != null ? configuration : defaultConfiguration;
        }
        catch(Exception e) {
            logErrorReadConfiguration(e);
        }

        return defaultConfiguration;
    }

    private void initServices() throws Exception {
        // create authorization service
        if(configuration.getMaxAuthenticationAttempts() != null) {
            long timeout = configuration.getRestoringTimeout() != null ?
                configuration.getRestoringTimeout() : 0;
            authorizationService = new IPAuthorizationService(
                configuration.getMaxAuthenticationAttempts(),
                configuration.getMaxAuthenticationTimeout(),
                timeout);
            authorizationService.start(context);
        }

        // create main access service
        accessService = new IPAccessService(configuration.getRules());
        accessService.start(context);
    }

    private void stopServices() {
        if(authorizationService != null) authorizationService.stop();
        if(accessService != null) accessService.stop();
    }

    private void disposeServices() {
        if(authorizationService != null) authorizationService.dispose();
        if(accessService != null) accessService.dispose();
    }

    private void logServiceCreated() {
        if(logger.isLoggable(Level.INFO)) logger.log(Level.INFO, messages[2]);
        if(logger.isLoggable(Level.CONFIG)) logger.log(Level.CONFIG, toString());
    }

    private void logServiceStarted() {
        if(logger.isLoggable(Level.INFO)) logger.log(Level.INFO, messages[12]);
        if(logger.isLoggable(Level.CONFIG)) logger.log(Level.CONFIG, toString());
    }

    private void logServiceStopped() {
        if(logger.isLoggable(Level.INFO)) logger.log(Level.INFO, messages[0]);
    }

    private void logServiceDisposed() {
        if(logger.isLoggable(Level.INFO)) logger.log(Level.INFO, messages[5]);
    }

    private void logNoConfiguration() {
        if(logger.isLoggable(Level.CONFIG)) logger.log(Level.CONFIG, messages[3]);
    }

    private void logErrorReadConfiguration(Throwable t) {
        if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, messages[4], t);
    }

    private void logErrorStoreConfiguration(Exception e) {
        if(logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, messages[6], e);
    }

    //endregion

    private final static String[] messages = new String[]{
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    private static char[] prepareChars(String str) {
        char[] ch = str.toCharArray();
        if(ch.length == 1) ch[0] ^= 0x62;
        return ch;
    }

    private static String decodeString(char[] ch) {
        for(int i = 0, n = ch.length; i < n; i++) {
            switch(i % 5) {
                case 0: ch[i] ^= 0x48; break;
                case 1: ch[i] ^= 0x69; break;
                case 2: ch[i] ^= 0x50; break;
                case 3: ch[i] ^= 0x7d; break;
                default: ch[i] ^= 0x62;
            }
        }
        return new String(ch).intern();
    }
}
