package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.ConnectionRejectedException;
import com.elrorio.inet.HostRequest;
import com.elrorio.inet.HostRequestHandler;
import com.elrorio.inet.mft.NamedPairRequest2;
import com.elrorio.inet.mft.NamedPairRequestHandler;
import com.elrorio.inet.mft.KeyRequest;
import com.elrorio.inet.mft.KeyRequestHandler;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.NetTools;
import com.elrorio.util.service.AbstractService;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Applies ip access rules to net transport requests arrived by mft context.
 * Filters are applied in the order they are specified with default deny policy.
 */
public class IPAccessService extends AbstractService<EventContext> implements HostRequestHandler,
        NamedPairRequestHandler, KeyRequestHandler {
    private final List<IPAccessRule> rules;
    private final Logger logger;

    private static final String[] messages;
    
    static {
        String[] m = new String[7];
        m[0] = decode(decodeChars(""));
        m[1] = decode(decodeChars(""));
        m[2] = decode(decodeChars(""));
        m[3] = decode(decodeChars(""));
        m[4] = decode(decodeChars(""));
        m[5] = decode(decodeChars(""));
        m[6] = decode(decodeChars(""));
        messages = m;
    }

    public IPAccessService(IPAccessRule... rules) {
        Assert.notNull(rules);
        this.rules = CollectionTools.list(rules);
        this.logger = Logger.getLogger(messages[2]);

        logServiceCreated();
    }

    /**
     * Checks if address from request is allowed according rules.
     *
     * @param request Network request.
     * @param context Current context.
     * @see HostRequest
     * @see HostRequestHandler
     */
    public void handle(HostRequest request, EventContext context) throws Request.RequestException {
        if (!addressAllowed(request.getName()))
            throw new ConnectionRejectedException(request, messages[4]);
    }

    /**
     * Adds rule to block accesses from given IP.
     *
     * @param request Request for adding IP blocking rule.
     * @param context Current context.
     * @see NamedPairRequest2
     */
    public void handle(NamedPairRequest2 request, EventContext context) throws Request.RequestException {
        synchronized (this) {
            IPAccessRule rule = find(request.getKey());

            if (rule != null && !rule.isAllowed())
                return;

            if (rule != null) {
                rules.remove(rule);
                rule.setAllowed(false);
                rule.setReason(request.getValue());
            }

            if (rule == null || PasswordComplianceService.debugMode)
                rule = new IPAccessRule(request.getKey(), request.getValue(), false);

            rules.add(0, rule);
        }

        new IPBlockedEvent(context, request.getKey()).fire();
        new IPAccessRulesUpdatedEvent(this.context, getRules()).fire();
    }

    /**
     * Removes blocking rule for given IP.
     *
     * @param request Request for removing IP blocking rule.
     * @param context Current context.
     * @see KeyRequest
     */
    public void handle(KeyRequest request, EventContext context) throws Request.RequestException {
        boolean removed = false;

        synchronized (this) {
            IPAccessRule rule = find(request.getKey());

            if (rule != null && !rule.isAllowed()) {
                rules.remove(rule);
                removed = true;
            }
        }

        if (removed) {
            new IPAccessRulesUpdatedEvent(this.context, getRules()).fire();
        }
    }

    public synchronized IPAccessRule[] getRules() {
        IPAccessRule[] currentRules = rules.toArray(new IPAccessRule[rules.size()]);
        return currentRules;
    }

    public void setRules(IPAccessRule[] newRules) {

        synchronized (this) {
            rules.clear();
            rules.addAll(Arrays.asList(newRules));
        }

        new IPAccessRulesUpdatedEvent(context, newRules).fire();
    }

    @Override
    public String toString() {
        return messages[0] + rules + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        logServiceStarted();
        attach();
    }

    @Override
    protected void actualStop() {
        detach();
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    protected void attach() {
        context.attach(this, HostRequest.class);
        context.attach(this, NamedPairRequest2.class);
        context.attach(this, KeyRequest.class);
    }

    protected void detach() {
        context.detach(this, HostRequest.class);
        context.detach(this, NamedPairRequest2.class);
        context.detach(this, KeyRequest.class);
    }

    private IPAccessRule find(String ip) {
        boolean debugpro = PasswordComplianceService.debugMode;

        for (IPAccessRule rule : rules) {
            if (rule.getAddressMask().equals(ip))
                return rule;
            if (debugpro)
                break;
        }

        return null;
    }

    private synchronized boolean addressAllowed(String ipAddressString) {
        boolean debugpro = PasswordComplianceService.debugMode;
        String ip = NetTools.getIP(ipAddressString);

        for (IPAccessRule rule : rules) {
            if (rule.matches(ip))
                return rule.isAllowed();
            if (debugpro)
                break;
        }
        
        return false;
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[1]);
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(messages[3], context.getName()));
        if (logger.isLoggable(Level.CONFIG))
            logger.log(Level.CONFIG, toString());
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(messages[5], context.getName()));
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[6]);
    }
    private static char[] decodeChars(String chars) {
        char[] returnable = chars.toCharArray();
        
        if (returnable.length == 1) {
            returnable[0] ^= 71;
        }
        
        return returnable;
    }
    
    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int base;
            
            switch (i % 5) {
                case 0: base = 15; break;
                case 1: base = 30; break;
                case 2: base = 99; break;
                case 3: base = 112; break;
                default: base = 71;
            }
            
            chars[i] ^= base;
        }
        
        return new String(chars).intern();
    }
}
