/*
 * Limits secured host requests by the number of user connections each client IP already holds. The
 * connect and disconnect handlers keep a map from IP to a Counter, and the HostRequest handler
 * reads that map, rejecting a secure request once the IP's count is above the configured value.
 * Every read and update of the map happens inside synchronized(this), so the three handlers always
 * see one consistent count. The handlers take effect only between actualStart and actualStop,
 * which register and unregister them with the context.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.HostRequest;
import com.elrorio.inet.HostRequestHandler;
import com.elrorio.inet.RequestRejection;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Counter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.NetTools;
import com.elrorio.util.service.AbstractService;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service that counts open connections per IP and rejects secure host requests from an IP whose
 * count passes the limit.
 */
public class MaxIPConnectionsService extends AbstractService<EventContext>
        implements HostRequestHandler, UserConnectEvent.Handler, UserDisconnectEvent.Handler {

    /**
     * The limit is compared with ">", so value 2 still allows requests with two open connections
     * and rejects them at three.
     */
    private final int value;
    /**
     * Holds entries only for IPs with at least one open connection, because an entry is removed
     * when its count reaches zero.
     */
    private final Map<String, Counter> connectionsMap;
    private final Logger logger;

    private static final String[] strings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    public MaxIPConnectionsService(int value) {
        super();

        // Zero is accepted as a limit; in that case an IP with even one open connection has its
        // secure requests rejected.
        Assert.greaterOrEqual(value, 0L, strings[3]);
        this.value = value;

        this.connectionsMap = CollectionTools.newMap();
        logger = Logger.getLogger(strings[2]);
        logServiceCreated();
    }

    public void handle(HostRequest request, EventContext context) throws Request.RequestException {
        // Non-secure requests are never counted against the limit and pass through unchecked.
        if (!request.isSecure()) {
            return;
        }

        // The same NetTools.getIP conversion is used by the connect and disconnect handlers, so
        // all three handlers use matching map keys.
        String ip = NetTools.getIP(request.getName());

        synchronized (this) {
            Counter counter = getCounter(ip);
            // A missing counter means the IP has no recorded connections, so the request is
            // allowed.
            if (counter!=null && counter.getValue() > value) {
                throw new RequestRejection(request, strings[0]);
            }
        }
    }

    public void handle(UserConnectEvent event) {
        String ip = NetTools.getIP(event.getClientIP());

        synchronized (this) {
            Counter counter = getCounter(ip);
            // The first connection from an IP creates its counter here, and the shared increment
            // below raises its count from zero.
            if (counter==null) {
                counter = new Counter(0L, 2147483647L, false);
                connectionsMap.put(ip, counter);
            }

            counter.increment();
        }
    }

    public void handle(UserDisconnectEvent event) {
        String ip = NetTools.getIP(event.getClientIP());

        synchronized (this) {
            Counter counter = getCounter(ip);
            // A disconnect from an IP with no counter is ignored, so an unmatched disconnect
            // cannot drive a count below zero.
            if (counter==null) {
                return;
            }

            counter.decrement();

            // Removing the entry at zero keeps the map limited to IPs with open connections, for
            // example after a connect and then a disconnect from the same IP.
            if (counter.getValue()==0) {
                connectionsMap.remove(ip);
            }
        }
    }

    @Override
    protected void actualStart() throws Exception {
        // Logging happens first and registration second, while actualStop unregisters before it
        // logs.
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
        // Registers this object as a request handler for HostRequest and as an event handler for
        // both connection events; detach removes the same three registrations.
        context.attach(this, HostRequest.class);
        context.bind(UserConnectEvent.class, this);
        context.bind(UserDisconnectEvent.class, this);
    }

    protected void detach() {
        context.detach(this, HostRequest.class);
        context.unbind(UserConnectEvent.class, this);
        context.unbind(UserDisconnectEvent.class, this);
    }

    private Counter getCounter(String ip) {
        return connectionsMap.get(ip);
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[6]);
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[5], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[4], context.getName()));
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[1]);
        }
    }

    /**
     * A one-character input is XORed with 0x27 before decodeString; longer input is returned
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length==1) {
            chars[0] ^= 0x27;
        }

        return chars;
    }

    // XORs each char with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i<length; i++) {
            char k;
            switch (i%5) {
                case 0 : {
                    k = '\07';
                    break;
                }
                case 1 : {
                    k = 'C';
                    break;
                }
                case 2 : {
                    k = 'P';
                    break;
                }
                case 3 : {
                    k = 'R';
                    break;
                }
                default: {
                    k = '\'';
                }
            }
            chars[i] ^= k;
        }

        return new String(chars).intern();
    }
}
