package com.elrorio.util.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Comparisons of host names and addresses.
 */
public class NetTools {

    /**
     * Returns the IP address of a host name or address, as text; the text itself when it can't be
     * resolved.
     */
    public static String getIP(String host) {
        try {
            // A literal IP address is parsed without a lookup. A host name may need a DNS query.
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            // A name that cannot be resolved comes back unchanged.
            return host;
        }
    }

    /**
     * Tells whether two host names or addresses name the same host.
     */
    public static boolean sameHost(String host1, String host2) {
        if (host1 == null || host2 == null) {
            // Two nulls name the same host. One null never matches a non-null name.
            return host1 == host2;
        }
        // The text comparison comes first, so identical names need no lookup.
        if (host1.equalsIgnoreCase(host2)) {
            return true;
        }
        try {
            // getByName yields one address per name. Hosts with several addresses can therefore
            // compare unequal.
            return InetAddress.getByName(host1).equals(InetAddress.getByName(host2));
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * Tells whether two listening bindings clash: the same port, and the same host or a wildcard
     * (any local address) on either side.
     */
    public static boolean sameBinding(String host1, int port1, String host2, int port2) {
        return port1 == port2 && (isWildcard(host1) || isWildcard(host2) || sameHost(host1, host2));
    }

    private static boolean isWildcard(String host) {
        // A null or empty host means binding to every local address.
        if (host == null || host.length() == 0) {
            return true;
        }
        try {
            return InetAddress.getByName(host).isAnyLocalAddress();
        } catch (UnknownHostException e) {
            // A name that cannot be resolved is never treated as a wildcard.
            return false;
        }
    }
}
