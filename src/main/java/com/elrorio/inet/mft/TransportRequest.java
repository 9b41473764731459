/*
 * Delivers a transport address, timeout, host, path, IP substitutor and enabled flag to a
 * ServiceRequestHandler2 through accept. Only the address and substitutor are checked with
 * Assert.notNull; host and path may be null and timeout is unchecked. toString builds its text
 * from six labels decoded once at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.TransportAddress;

public class TransportRequest implements Request<ServiceRequestHandler2> {

    private final TransportAddress address;
    private final long timeout;
    private final String host;
    private final String path;
    private final IPSubstitutor substitutor;
    private final boolean enabled;

    /**
     * Timeout is a long with no range check, so zero or negative values are stored as given.
     */
    public TransportRequest(TransportAddress address, long timeout, String host, String path, IPSubstitutor substitutor, boolean enabled) {
        Assert.notNull(address);
        this.address = address;
        this.timeout = timeout;
        this.host = host;
        this.path = path;
        Assert.notNull(substitutor);
        this.substitutor = substitutor;
        this.enabled = enabled;
    }

    public boolean accept(ServiceRequestHandler2 requestHandler, EventContext eventContext) throws RequestException {
        requestHandler.handle(this, eventContext);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public TransportAddress getAddress() {
        return address;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public IPSubstitutor getSubstitutor() {
        return substitutor;
    }

    public boolean getEnabled() {
        return enabled;
    }

    private final static String[] labels = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public String toString() {
        // Uses labels in the order 3, 0, 2, 4, 5, 1; labels[4] and labels[5] appear back to back,
        // and only the host is followed by a quote.
        return labels[3] + address + labels[0] + timeout + labels[2] + host + '\'' + labels[4] + labels[5] + substitutor + labels[1] + enabled + '}';
    }

    /* Decodes the hidden string constants. */
    private static char[] toChars(String source) {
        char[] toChar = source.toCharArray();
        if (toChar.length == 1) {
            // Only one-character arrays get this XOR with 46, followed by 90 at index 0 in decode.
            toChar[0] ^= 46;
        }
        return toChar;

    }

    /**
     * Works in place and interns the result; index 8 gives 8 % 5 = 3 and mask 120.
     */
    private static String decode(char[] encoded) {
        char[] decoded = encoded;

        for (int i = 0, len = encoded.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 90;
                    break;
                case 1:
                    decoded[i] ^= 61;
                    break;
                case 2:
                    decoded[i] ^= 49;
                    break;
                case 3:
                    decoded[i] ^= 120;
                    break;
                default:
                    decoded[i] ^= 46;
            }
        }
        return new String(decoded).intern();
    }
}
