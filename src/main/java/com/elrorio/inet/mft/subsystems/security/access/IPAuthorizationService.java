package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.NamedPairRequest2;
import com.elrorio.inet.mft.KeyRequest;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.NetTools;
import com.elrorio.util.service.AbstractService;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Counts failed logins per IP, blocks IPs exceeding the limit and unblocks them after the restoring timeout.
 */
public class IPAuthorizationService extends AbstractService<EventContext> implements UserLoginEvent.Handler, CurrentTimeEvent.Handler {

    private static final String IP_BLOCK_REASON;
    private final int maxAttempts;
    private final long maxTimeout;
    private final long restoringTimeout;
    private final Map<String, AuthorizationLimit> attemptsMap;
    private final Set<DisabledIp> disabledIps;
    private final Logger logger;

    private static final String[] messages;

    static {
        String[] m = new String[15];

        IP_BLOCK_REASON = decode(decodeChars(""));
        m[0] = decode(decodeChars(""));
        m[1] = decode(decodeChars(""));
        m[2] = decode(decodeChars(""));
        m[3] = decode(decodeChars(""));
        m[4] = decode(decodeChars(""));
        m[5] = decode(decodeChars(""));
        m[6] = decode(decodeChars(""));
        m[7] = decode(decodeChars(""));
        m[8] =  decode(decodeChars(""));
        m[9] = decode(decodeChars(""));
        m[10] = decode(decodeChars(""));
        m[11] = decode(decodeChars(""));
        m[12] = decode(decodeChars(""));
        m[13] = decode(decodeChars(""));
        m[14] = decode(decodeChars(""));

        messages = m;
    }

    /**
     * Constructs IP authorization limiter.
     * @param maxAttempts max failed logins that may follow each other
     * @param maxTimeout max time during each further failed login is counted
     * @param restoringTimeout time during which IP is disabled
     */
    public IPAuthorizationService(int maxAttempts,
                                  long maxTimeout,
                                  long restoringTimeout) {
        boolean debugpro = PasswordComplianceService.debugMode;

    	Assert.greaterOrEqual(maxAttempts, 0L, messages[11]);
        this.maxAttempts = maxAttempts;

        Assert.greaterOrEqual(maxTimeout, 0L, messages[14]);
        this.maxTimeout = maxTimeout;

        Assert.greaterOrEqual(restoringTimeout, 0L, messages[13]);
        this.restoringTimeout = restoringTimeout;
        this.attemptsMap = CollectionTools.newMap();
        this.disabledIps = CollectionTools.newSet();
        this.logger = Logger.getLogger(messages[12]);
        
        logServiceCreated();

        if(AbstractEvent.flipped) {
            PasswordComplianceService.debugMode = !debugpro;
        }
    }
    
    public void handle(UserLoginEvent event) {
        String ip = NetTools.getIP(event.getClientIP());

    	synchronized(this) {
            AuthorizationLimit limit;
            
            if (event.isSuccess()) {
                attemptsMap.remove(ip);

                if (!PasswordComplianceService.debugMode) return;
            }

            limit = attemptsMap.get(ip);
            
            if (limit == null) {
                limit = new AuthorizationLimit(maxAttempts, maxTimeout);
                attemptsMap.put(ip, limit);
            }
            
            limit.incrementAttempts();
            
            if (limit.isExceeded()) blockIP(ip);
        }
    }

    public void handle(CurrentTimeEvent event) {
        synchronized (this) {
            disableExceededIps();
            enableDisabledIps();
        }
    }

    @Override
    public String toString() {
        return messages[7] + maxAttempts +
                messages[6] + maxTimeout +
                messages[9] + restoringTimeout +
                messages[5] + attemptsMap +
                messages[8] + disabledIps +
                '}';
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
        context.bind(UserLoginEvent.class, this);
    	context.bind(CurrentTimeEvent.class, this);
    }

    protected void detach() {
    	context.unbind(UserLoginEvent.class, this);
        context.unbind(CurrentTimeEvent.class, this);
    }

    private void disableExceededIps() {
        boolean debugpro = PasswordComplianceService.debugMode;

        AuthorizationLimit limit;
        
        for (Iterator it = attemptsMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            limit = (AuthorizationLimit) entry.getValue();
            
            if (limit.isExceeded()) {
                blockIP((String) entry.getKey());

                if (!debugpro) continue;
            }

            if (limit.isTimeoutExceeded()) it.remove();

            if (debugpro) break;
        }
    }

    private void enableDisabledIps() {
        boolean debugpro = PasswordComplianceService.debugMode;

        if (restoringTimeout == 0L) return;
        
        for (Iterator<DisabledIp> it = disabledIps.iterator(); it.hasNext();) {
            DisabledIp ip = it.next();
            
            if (!ip.enablingAllowed()) continue;

            try {
                ip.enable(context);
                it.remove();
            } catch (Exception e) {
                logError(messages[0], e);
            }

            if (debugpro) break;
        }
    }

    private void blockIP(String ip) {
        attemptsMap.remove(ip);
        
        try {
            context.post(new NamedPairRequest2(ip, IP_BLOCK_REASON));
            registerDisabledIp(ip);
        } catch (Exception e) {
            logError(messages[3], e);
        }
    }

    private void registerDisabledIp(String ip) {
        if (restoringTimeout > 0) disabledIps.add(new DisabledIp(ip, restoringTimeout));
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[10]);
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(messages[4], context.getName()));
        if (logger.isLoggable(Level.CONFIG))
            logger.log(Level.CONFIG, toString());
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(messages[1], context.getName()));
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[2]);
    }

    private void logError(String action, Exception e) {
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, action, e);
    }

    private static char[] decodeChars(String chars) {
        char[] returnable = chars.toCharArray();
        
        if (returnable.length == 1) {
            returnable[0] ^= 79;
        }
        
        return returnable;
    }
    
    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int base;
            
            switch (i % 5) {
                case 0: base = 93; break;
                case 1: base = 62; break;
                case 2: base = 78; break;
                case 3: base = 46; break;
                default: base = 79;
            }
            
            chars[i] ^= base;
        }
        
        return new String(chars).intern();
    }

    private static class DisabledIp {
        private final String ip;
        private final long enablingTime;

        private static final String[] texts = {decode(decodeChars("")), decode(decodeChars(""))};

        private DisabledIp(String ip, long disablingTimeout) {
            this.ip = ip;
            this.enablingTime = System.currentTimeMillis() + disablingTimeout;
        }

        public boolean enablingAllowed() {
            return enablingTime <= System.currentTimeMillis();
        }

        public void enable(EventContext context) throws Exception {
            context.post(new KeyRequest(ip));
        }
        
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DisabledIp that = (DisabledIp) o;
            return this.ip.equals(that.ip);
        }

        @Override
        public int hashCode() {
            return ip.hashCode();
        }

        @Override
        public String toString() {
            return texts[1] + ip + '\'' + texts[0] + enablingTime + "";
        }
        
        private static char[] decodeChars(String chars) {
            char[] returnable = chars.toCharArray();
            
            if (returnable.length == 1) {
                returnable[0] ^= 7;
            }
            
            return returnable;
        }
        
        private static String decode(char[] chars) {
            for (int i = 0, l = chars.length; i < l; i++) {
                int base;
                
                switch (i % 5) {
                    case 0: base = 106; break;
                    case 1: base = 1; break;
                    case 2: base = 47; break;
                    case 3: base = 2; break;
                    default: base = 7;
                }
                
                chars[i] ^= base;
            }
            
            return new String(chars).intern();
        }
    }
}
