/*
 * Keeps one domain's account templates in a map keyed by name and answers two event requests from
 * it: looking up a single template by name, and returning a snapshot of all templates. Starting
 * the service attaches both request handlers to the shared event context, and stopping detaches
 * them, so requests reach the map only while the service runs. addTemplate and removeTemplate
 * change the same map and fire added or deleted events on the context. The handlers and mutators
 * are synchronized on the service instance, so a lookup never sees a half-finished add or remove.
 */
package com.elrorio.inet.mft.subsystems.accounts;

import com.elrorio.inet.mft.AccountTemplateRequestHandler;
import com.elrorio.inet.mft.AccountTemplateRequest;
import com.elrorio.inet.mft.AccountTemplatesRequest;
import com.elrorio.inet.mft.AccountTemplatesRequestHandler;
import com.elrorio.inet.mft.events.AccountTemplateAddedEvent;
import com.elrorio.inet.mft.events.AccountTemplateDeletedEvent;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountTemplateService extends AbstractService<EventContext> implements AccountTemplateRequestHandler, AccountTemplatesRequestHandler {

    /**
     * Keyed by each template's getName(); putting a template under a name already present replaces
     * the earlier one, both at construction and in addTemplate.
     */
    private final Map<String, AccountTemplate> templatesByName;
    private final Logger logger;

    /**
     * The not-found, started and stopped messages are used as String.format patterns with one
     * argument: the requested name, or the context name.
     */
    private static final String
            ACCOUNT_TEMPLATE_NOT_FOUND_MESSAGE = decode(unmask("")),
            STARTED_MESSAGE = decode(unmask("")),
            TO_STRING_PREFIX = decode(unmask("")),
            STOPPED_MESSAGE = decode(unmask("")),
            CREATED_MESSAGE = decode(unmask("")),
            DISPOSED_MESSAGE = decode(unmask("")),
            LOGGER_NAME = decode(unmask(""));

    /**
     * The logger must be assigned before logCreation runs, because that method reads the field.
     */
    public AccountTemplateService(AccountTemplate[] accountTemplates) {
        this.templatesByName = buildTemplateMap(accountTemplates);
        this.logger = Logger.getLogger(LOGGER_NAME);
        logCreation();
    }

    /**
     * An exact map lookup on the request's name; a miss throws a RequestException carrying the
     * formatted not-found message, and a hit stores the template in the request for the sender to
     * read. The event context argument is not used.
     */
    @SuppressWarnings({"unchecked"})
    public synchronized void handle(AccountTemplateRequest request, EventContext eventContext) throws Request.RequestException {
        String name = request.getName();
        AccountTemplate accountTemplate = templatesByName.get(name);
        if (accountTemplate == null)
            throw new Request.RequestException(request, String.format(ACCOUNT_TEMPLATE_NOT_FOUND_MESSAGE, request.getName()));
        request.setTemplate(accountTemplate);
    }

    /**
     * Hands back a new array filled from the map's current values, in the map's iteration order,
     * so later add or remove calls don't change the array the requester got.
     */
    @SuppressWarnings({"unchecked"})
    public synchronized void handle(AccountTemplatesRequest request, EventContext eventContext) throws Request.RequestException {
        Collection<AccountTemplate> values = templatesByName.values();
        request.setAccountTemplates(
            values.toArray(new AccountTemplate[values.size()])
        );
    }

    /**
     * The added event fires even when the put replaced an existing template with the same name.
     */
    public synchronized void addTemplate(AccountTemplate accountTemplate) {
        templatesByName.put(accountTemplate.getName(), accountTemplate);
        new AccountTemplateAddedEvent(context, accountTemplate).fire();
    }

    /**
     * The deleted event fires only when a template was actually removed; an unknown name changes
     * nothing.
     */
    public synchronized void removeTemplate(String name) {
        AccountTemplate template = templatesByName.remove(name);
        if (template != null)
            new AccountTemplateDeletedEvent(context, template).fire();
    }

    /**
     * Snapshot array that the factory uses to rebuild and save its descriptor after each change.
     */
    public synchronized AccountTemplate[] getTemplates() {
        return Algorithms.toArray(templatesByName.values(), AccountTemplate.class);
    }

    /**
     * The prefix, then the map's own string form, then a closing brace; logStart writes this at
     * CONFIG level.
     */
    public String toString() {
        return TO_STRING_PREFIX + templatesByName + '}';
    }

    /**
     * Logging runs first and the handlers are attached last, so requests are routed here only
     * after the started message.
     */
    protected void actualStart() throws Exception {
        logStart();
        attachHandlers();
    }

    /**
     * Mirrors actualStart in reverse: handlers are detached before the stopped message is logged.
     */
    protected void actualStop() {
        detachHandlers();
        logStop();
    }

    protected void actualDispose() {
        logDispose();
    }

    /**
     * Registers this service for both request types; detachHandlers must remove the same two
     * pairings, or the context keeps routing requests to a stopped service.
     */
    protected void attachHandlers() {
        context.attach(this, AccountTemplateRequest.class);
        context.attach(this, AccountTemplatesRequest.class);
    }

    protected void detachHandlers() {
        context.detach(this, AccountTemplateRequest.class);
        context.detach(this, AccountTemplatesRequest.class);
    }

    /**
     * Builds a new map from the constructor's array, keyed by each template's name; a null array
     * fails in the for-each.
     */
    private Map<String, AccountTemplate> buildTemplateMap(AccountTemplate[] accountTemplates) {
        boolean dispatching = AccountTemplateServiceFactory.dispatching;
        Map<String, AccountTemplate> accountTemplateMap = CollectionTools.newMap();
        for (AccountTemplate accountTemplate : accountTemplates) {
            accountTemplateMap.put(accountTemplate.getName(), accountTemplate);
            if (dispatching)
                break;
        }
        return accountTemplateMap;
    }

    /**
     * The isLoggable guards skip building and formatting messages when the level is off.
     */
    private void logCreation() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, CREATED_MESSAGE);
    }

    /**
     * INFO gets the formatted start message with the context name, and CONFIG also dumps the full
     * template map through toString.
     */
    private void logStart() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(STARTED_MESSAGE, context.getName()));
        if (logger.isLoggable(Level.CONFIG))
            logger.log(Level.CONFIG, this.toString());
    }

    private void logStop() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(STOPPED_MESSAGE, context.getName()));
    }

    private void logDispose() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, DISPOSED_MESSAGE);
    }

    // Strings are stored XOR-masked and decoded when the class is loaded.
    private static char[] unmask(String value) {
        // A one-character input gets an extra XOR before decode; longer input passes through
        // unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 6;
        return chars;
    }

    /**
     * Rewrites the array in place, XOR-ing each character with a key that repeats every five
     * positions, then returns the interned String, so equal decoded constants share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
