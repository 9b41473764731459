/*
 * Enforces a ceiling on concurrent user connections by counting connect and disconnect events and
 * refusing host requests once the count reaches the configured limit. The count is the only
 * mutable state, and the three synchronized handlers share it under this instance's monitor.
 * Starting logs the start and then registers the handlers on the event context. Stopping removes
 * them before logging, so nothing is counted or checked outside the started period.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.RequestRejection;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.HostRequest;
import com.elrorio.inet.HostRequestHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MaxConcurrentConnectionsService
    extends AbstractService<EventContext>
    implements HostRequestHandler, UserConnectEvent.Handler, UserDisconnectEvent.Handler {

    //region Instance Variables

    private final int value;
    private final Logger logger;

    /**
     * Open connections as seen from events: each connect event adds one and each disconnect event
     * subtracts one, always under this instance's monitor.
     */
    private int currentValue;

    //endregion

    //region Constructors

    public MaxConcurrentConnectionsService(int maxValue) {
        // A negative limit fails at construction; zero is accepted and makes every host request
        // fail the check below.
        Assert.greaterOrEqual(maxValue, 0L, messages[5]);
        this.value = maxValue;

        this.logger = Logger.getLogger(messages[4]);

        logServiceCreated();
    }

    //endregion

    //region Methods

    public synchronized void handle(HostRequest request, EventContext context)
        throws Request.RequestException {
        // With a limit of 3 and 3 counted connections the request is refused; with 2 it passes
        // untouched, and the count only rises when the matching connect event arrives.
        if(currentValue >= value) {
            throw new RequestRejection(request, messages[1]);
        }
    }

    public synchronized void handle(UserConnectEvent event) {
        currentValue++;
    }

    public synchronized void handle(UserDisconnectEvent event) {
        currentValue--;
    }

    @Override
    public String toString() {
        // Emitted at CONFIG level when the service starts, showing the limit and the current
        // count.
        return messages[8] + value +
            messages[7] + currentValue +
            '}';
    }

    //endregion

    //region Abstract Service Implementation

    @Override
    protected void actualStart() throws Exception {
        logServiceStarted();
        // Handlers are registered only after the start message, so the count covers only
        // connections whose connect event arrives after this point.
        attach();
    }

    @Override
    protected void actualStop() {
        // Unregistering before the stop message means no request or event is handled after it is
        // logged.
        detach();
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    //endregion

    //region Business Service Implementation

    protected void attach() {
        // Three registrations, one request handler and two event bindings; detach must undo each
        // of them for the same types.
        context.attach(this, HostRequest.class);
        context.bind(UserConnectEvent.class, this);
        context.bind(UserDisconnectEvent.class, this);
    }

    protected void detach() {
        context.detach(this, HostRequest.class);
        context.unbind(UserConnectEvent.class, this);
        context.unbind(UserDisconnectEvent.class, this);
    }

    private void logServiceCreated() {
        if(logger.isLoggable(Level.INFO)) logger.log(Level.INFO, messages[3]);
    }

    private void logServiceStarted() {
        if(logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[2], context.getName()));
        }
        if(logger.isLoggable(Level.CONFIG)) logger.log(Level.CONFIG, toString());
    }

    private void logServiceStopped() {
        if(logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[6], context.getName()));
        }
    }

    private void logServiceDisposed() {
        if(logger.isLoggable(Level.INFO)) logger.log(Level.INFO, messages[0]);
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
        decodeString(prepareChars(""))
    };

    private static char[] prepareChars(String str) {
        char[] ch = str.toCharArray();
        // A single-char input is XORed once here with the same key that position five-modulo uses
        // below; empty or longer inputs pass through unchanged.
        if(ch.length == 1) ch[0] ^= 0x79;
        return ch;
    }

    private static String decodeString(char[] ch) {
        for(int i = 0, n = ch.length; i < n; i++) {
            // The key is picked by index modulo 5, so positions 0, 5 and 10 share one key; the
            // array is changed in place and the resulting string is interned.
            switch(i % 5) {
                case 0: ch[i] ^= 0x21; break;
                case 1: ch[i] ^= 0x7f; break;
                case 2: ch[i] ^= 0x10; break;
                case 3: ch[i] ^= 0x1c; break;
                default: ch[i] ^= 0x79;
            }
        }
        return new String(ch).intern();
    }
}
