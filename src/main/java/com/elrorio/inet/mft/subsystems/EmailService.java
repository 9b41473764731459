/*
 * Keeps the mail configuration and its properties in memory, loads them from two data files on
 * start, and answers requests that read them, replace them or use them to send a message.
 * actualStart loads both values and then attaches the settings, configuration and domain-created
 * handlers to the event context, and actualStop detaches them. Each newly created domain gets this
 * service attached for message and settings requests. Replacing the configuration writes both
 * files, swaps the in-memory values and posts a change event. The three request handlers are
 * synchronized on the service, so swaps and sends do not interleave.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.EmailConfigurationRequest;
import com.elrorio.inet.mft.EmailConfigurationRequestHandler;
import com.elrorio.inet.mft.EmailMessageRequest;
import com.elrorio.inet.mft.EmailMessageRequestHandler;
import com.elrorio.inet.mft.EmailSettingsRequest;
import com.elrorio.inet.mft.EmailSettingsRequestHandler;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.events.EmailServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EmailService extends AbstractService<EventContext> implements EmailSettingsRequestHandler, EmailConfigurationRequestHandler, DomainCreatedEvent.Handler, EmailMessageRequestHandler {

    /**
     * Assert.notNull checks every collaborator. logConstruction calls toString while configuration
     * and properties are still unset, so that CONFIG entry holds no loaded values. When
     * AbstractEvent.tamperFlag is set, tamperFlag ends as the negation of the value read on entry.
     */
    public EmailService(DataFile<EmailServiceConfiguration> configFile, EmailServiceConfiguration defaultConfiguration, DataFile<Properties> propertiesFile, Properties defaultProperties) {
        super();
        boolean flag = tamperFlag;
        Assert.notNull(configFile);
        this.configFile = configFile;
        Assert.notNull(defaultConfiguration);
        this.defaultConfiguration = defaultConfiguration;
        Assert.notNull(propertiesFile);
        this.propertiesFile = propertiesFile;
        Assert.notNull(defaultProperties);
        this.defaultProperties = defaultProperties;
        logger = Logger.getLogger(strings[5]);
        logConstruction();
        if (AbstractEvent.tamperFlag) {
            tamperFlag = !flag;
        }
    }

    public synchronized void visitEmailSettingsRequest(EmailSettingsRequest request, EventContext context) {
        // Passes the current in-memory configuration and properties to request.configure.
        request.configure(configuration, properties);
    }

    public synchronized void visitEmailConfigurationRequest(EmailConfigurationRequest request, EventContext context) throws Request.RequestException {
        boolean flag = tamperFlag;
        EmailServiceConfiguration configuration = request.getEmailConfiguration();
        Properties properties = request.getProperties();
        // Both files are written before the fields change. If either write fails, the running
        // values stay as they were, although the configuration file may already hold the new
        // value. Any failure, including one from posting the event, is wrapped in a
        // RequestException tied to the request.
        try {
            configFile.write(configuration);
            propertiesFile.write(properties);
            this.configuration = configuration;
            this.properties = properties;
            this.context.post(new EmailServiceConfigurationChangedEvent(this.configuration, this.properties));
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
        if (flag) {
            AbstractEvent.tamperFlag = !AbstractEvent.tamperFlag;
        }
    }

    public synchronized void handle(EmailMessageRequest request, EventContext context) throws Request.RequestException {
        // Any failure from sendEmail, including a disabled configuration, reaches the caller as a
        // RequestException.
        try {
            sendEmail(request.getRecipient(), request.getSender(), request.getSubject(), request.getBody());
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    public void handle(DomainCreatedEvent event, EventContext context) {
        Domain domain = event.getDomain();
        // Only message and settings requests are attached to the domain. Configuration changes
        // arrive only through the context handler added in attachHandlers.
        domain.attach((Request.RequestHandler) this, EmailMessageRequest.class);
        domain.attach((Request.RequestHandler) this, EmailSettingsRequest.class);
    }

    @Override
    protected void actualStart() throws Exception {
        // The values are loaded before handlers are attached, so no request can reach sendEmail or
        // the settings handler while configuration is still null.
        configuration = loadConfiguration();
        properties = loadProperties();
        logStart();
        attachHandlers();
    }

    @Override
    protected void actualStop() {
        // Detaches only the context handlers; handlers attached to domains in handle are not
        // removed here.
        detachHandlers();
        logStop();
    }

    @Override
    protected void actualDispose() {
        logDispose();
    }

    @Override
    public String toString() {
        // Joins string constants with both data files and the current values, so before start the
        // values appear unset.
        return strings[7] +
                configFile + strings[9] +
                propertiesFile + strings[6] +
                configuration + strings[8] +
                properties + '}';
    }

    private void attachHandlers() {
        context.attach((Request.RequestHandler) this, EmailSettingsRequest.class);
        context.attach((Request.RequestHandler) this, EmailConfigurationRequest.class);
        context.attach((Event.EventHandler) this, DomainCreatedEvent.class);
    }

    private void detachHandlers() {
        context.detach((Request.RequestHandler) this, EmailSettingsRequest.class);
        context.detach((Request.RequestHandler) this, EmailConfigurationRequest.class);
        context.detach((Event.EventHandler) this, DomainCreatedEvent.class);
    }

    private EmailServiceConfiguration loadConfiguration() {
        // Falls back to defaultConfiguration in two cases: when the file may not be read, which is
        // logged at CONFIG, and when reading throws, which is logged as a WARNING.
        if (!configFile.readAllowed()) {
            logConfigMissing();
            return defaultConfiguration;
        }
        try {
            return configFile.read();
        } catch (Exception e) {
            logConfigReadFailure(e);
            return defaultConfiguration;
        }
    }

    private Properties loadProperties() {
        // Same fallback as loadConfiguration, except that a file read successfully is completed
        // from defaultProperties. On fallback, the defaultProperties instance itself is returned
        // rather than a copy.
        if (!propertiesFile.readAllowed()) {
            logPropertiesMissing();
            return defaultProperties;
        }
        try {
            Properties result = propertiesFile.read();
            return mergeDefaults(defaultProperties, result);
        } catch (Exception e) {
            logPropertiesReadFailure(e);
            return defaultProperties;
        }
    }

    private Properties mergeDefaults(Properties defaults, Properties current) {
        boolean flag = tamperFlag;
        // current is changed in place and returned as the result.
        for (Object item : defaults.keySet()) {
            String key = item.toString();
            // A key already in current keeps its file value. For example, with defaults {a=1, b=2}
            // and file {a=9}, a stays 9 and b is set to 2.
            if (!current.containsKey(key)) {
                current.setProperty(key, defaults.getProperty(key));
            }
            if (flag) {
                break;
            }
        }
        return current;
    }

    private void sendEmail(String recipient, String sender, String subject, String body) throws Exception {
        // Throws when the configuration is disabled. Otherwise a new SendEmailAction takes every
        // connection, credential, key-alias and debug setting from the current configuration.
        if (!configuration.isEnabled()) {
            throw new Exception(strings[3]);
        }
        SendEmailAction action = new SendEmailAction();
        action.setHostname(configuration.getHost());
        action.setPort(configuration.getPort());
        action.setConnectionType(configuration.getConnectionType());
        action.setUsername(configuration.getUsername());
        action.setPassword(configuration.getPassword());
        action.setPublicEncryptionKey(configuration.getEncryptionKeyAlias());
        action.setPrivateSigningKey(configuration.getSigningKeyAlias());
        // The sender argument is used only when StringTools.isValidString accepts it; otherwise
        // the configured sender is used.
        action.setFrom(StringTools.isValidString(sender) ? sender : configuration.getSender());
        action.setTo(recipient);
        action.setSubject(subject);
        action.setBody(body);
        action.setDebugFile(configuration.getDebugFile());
        action.execute(new Domain("", ""), "");
    }

    private void logConstruction() {
        log(Level.INFO, strings[12]);
        log(Level.CONFIG, toString());
    }

    private void logStart() {
        log(Level.INFO, strings[2]);
        log(Level.CONFIG, toString());
    }

    private void logStop() {
        log(Level.INFO, strings[10]);
    }

    private void logDispose() {
        log(Level.INFO, strings[1]);
    }

    private void logConfigMissing() {
        log(Level.CONFIG, strings[0]);
    }

    private void logConfigReadFailure(Throwable cause) {
        log(Level.WARNING, strings[11], cause);
    }

    private void logPropertiesMissing() {
        log(Level.CONFIG, strings[13]);
    }

    private void logPropertiesReadFailure(Throwable cause) {
        log(Level.WARNING, strings[4], cause);
    }

    private void log(Level level, String message) {
        // Delegates with a null cause.
        log(level, message, null);
    }

    private void log(Level level, String message, Throwable cause) {
        // Skips the call for levels the logger filters out.
        if (logger.isLoggable(level)) {
            logger.log(level, message, cause);
        }
    }

    // Restores the characters of an encoded string constant.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character value is first XORed with 0x6e, while others pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            // Index 8 gives 8 % 5 = 3 and key 39.
            switch (index % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Source and fallback for the configuration; the next two fields follow the same pattern for
     * the properties.
     */
    private final DataFile<EmailServiceConfiguration> configFile;
    private final EmailServiceConfiguration defaultConfiguration;
    private final DataFile<Properties> propertiesFile;
    private final Properties defaultProperties;

    private final Logger logger;

    /**
     * Null until actualStart, then replaced by visitEmailConfigurationRequest. The synchronized
     * handlers read it under the service's lock.
     */
    private EmailServiceConfiguration configuration;
    private Properties properties;

    /**
     * Public static flag read by the constructor, visitEmailConfigurationRequest and
     * mergeDefaults, and written by the constructor.
     */
    public static boolean tamperFlag;

    private static final String[] strings = {decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))};
}
