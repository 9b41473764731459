/*
 * Reports the outcome of starting a named service on an IP and port, as a domain event rather than
 * a transport event. A second constructor unpacks a TransportAddress and delegates to the first,
 * so both paths share the single non-null check on service. The success flag records whether the
 * start worked. Handlers implementing the nested Handler receive the event through accept, which
 * casts the generic handler.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

public final class ServiceStartEvent extends AbstractDomainEvent {
    private final String service;
    private final String serverIP;
    private final int serverPort;
    private final boolean success;
    /**
     * Produced once at class load through toKeyChars then decodeText; getHelp wraps it in a new
     * Resources each call.
     */
    private static final String helpKey = decodeText(toKeyChars(""));

    public static Resources getHelp() {
        return new Resources(helpKey);
    }

    public ServiceStartEvent(EventContext context, String service, String serverIP, int serverPort, boolean success) {
        super(context);
        // Only service is checked; serverIP may be null, and serverPort is stored as given, so 0
        // or negative values pass.
        Assert.notNull(service);
        this.service = service;
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.success = success;
    }

    public ServiceStartEvent(EventContext context, String service, TransportAddress socketAddress, boolean success) {
        // Host and port are read before delegation, so a null socketAddress throws
        // NullPointerException here, and the Assert on service still runs in the delegated
        // constructor.
        this(context, service, socketAddress.getHost(), socketAddress.getPort(), success);
    }

    public String getService() {
        return service;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ServiceStartEvent event);
    }
    private static char[] toKeyChars(String s) {
        final char[] chars = s.toCharArray();

        // Only single-character input is pre-XORed here with 46, before decodeText applies its
        // per-position key.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 46);
        }

        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decodeText(char[] data) {
        for (int i = 0, len = data.length; i < len; i++) {
            // Keys by i % 5 are 0→111, 1→97, 2→116, 3→4, 4→46; index 3 uses 4.
            data[i] = (char) (data[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 46 : 4 : 116 : 97 : 111));
        }
        return new String(data).intern();
    }
}
