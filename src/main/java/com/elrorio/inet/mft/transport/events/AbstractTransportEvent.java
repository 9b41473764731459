/*
 * Root of the transport events. It records the server-side (local) and client-side (remote)
 * TransportAddress of a connection and exposes the host and port of each. toString puts both
 * addresses in front of the superclass text, between three labels. A static initializer builds
 * those labels once per class load by passing each literal through toChars and then decode.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

public abstract class AbstractTransportEvent extends AbstractDomainEvent {

    // members

    protected final TransportAddress localAddress;
    protected final TransportAddress remoteAddress;

    public static int transportEventCount = 0;

    // constructor

    protected AbstractTransportEvent(EventContext context, TransportAddress localAddress, TransportAddress remoteAddress) {
        super(context);
        this.localAddress  = localAddress;
        this.remoteAddress = remoteAddress;
    }

    // local address

    public String getServerIP() {
        // Needs a non-null localAddress, because the constructor stores whatever it is given. The
        // same holds for remoteAddress in the client getters.
        return localAddress.getHost();
    }

    public int getServerPort() {
        return localAddress.getPort();
    }

    // remote address

    public String getClientIP() {
        return remoteAddress.getHost();
    }

    public int getClientPort() {
        return remoteAddress.getPort();
    }

    // object impl

    @Override
    public String toString() {
        // Uses labels 0, 1 and 2 in order, so the static block must fill all three entries.
        return labels[0] + localAddress + labels[1] + remoteAddress + labels[2] + super.toString();
    }

    private static final String[] labels;

    static {
        // Each literal goes through toChars first and then decode. The array that toChars returns
        // is changed in place by decode.
        labels = new String[] { decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")) };
    }

    // xor-decodes an encoded string literal
    private static String decode(final char[] cs) {
        for (int i = 0, length = cs.length; i < length; i++) {
            // The key repeats every five characters: indexes 0 and 5 share one key, indexes 1 and
            // 6 share the next, and so on.
            switch (i % 5) {
                case 0:
                    cs[i] ^= 7;
                    break;
                case 1:
                    cs[i] ^= 65;
                    break;
                case 2:
                    cs[i] ^= 45;
                    break;
                case 3:
                    cs[i] ^= 67;
                    break;
                default:
                    cs[i] ^= 54;
                    break;
            }
        }
        // Interning makes equal decoded labels share one String instance.
        return new String(cs).intern();
    }

    // literals shorter than two characters get an extra xor
    private static char[] toChars(String s) {
        char[] input = s.toCharArray();
        
        // Only input of length one gets this step. Empty and longer input passes through
        // unchanged.
        if (input.length == 1) {
            input[0] ^= 0x36;
        }

        return input;
    }
}
