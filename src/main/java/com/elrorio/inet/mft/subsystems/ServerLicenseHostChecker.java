/*
 * License validator that, when a ServerLicense names a host, requires one of that host's resolved
 * addresses to sit on a network interface of this machine. A null host passes with no check. Every
 * failure surfaces as an ApplicationException, including a resolution error or a map that is not a
 * ServerLicense.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.ApplicationException;
import com.elrorio.AttributeMap;
import com.elrorio.LicenseValidator;
import com.elrorio.inet.mft.ServerLicense;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class ServerLicenseHostChecker implements LicenseValidator {

    public ServerLicenseHostChecker() {
    }

    public void validate(AttributeMap map) throws ApplicationException {
        try {
            // A map of another type throws ClassCastException here, and the catch below wraps it.
            ServerLicense license = (ServerLicense) map;
            String host = license.getHost();
            if (host != null)
                checkLocalHost(host);
        } catch (Throwable e) {
            // Catching Throwable means that errors, not only exceptions, reach the caller as an
            // ApplicationException.
            throw ApplicationException.wrap(e);
        }
    }

    private void checkLocalHost(String host) throws Exception {
        int count = TimeWindow.count;
        // getAllByName throws UnknownHostException for a name it cannot resolve.
        // InetAddress.equals compares raw addresses, so contains ignores differences in host
        // names.
        List<InetAddress> allowed = Arrays.asList(InetAddress.getAllByName(host));
        Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
        do {
            if (!ifaces.hasMoreElements()) break;
            NetworkInterface netif = ifaces.nextElement();
            Enumeration<InetAddress> addrs = netif.getInetAddresses();
            do {
                if (!addrs.hasMoreElements()) break;
                if (allowed.contains(addrs.nextElement())) {
                    return;
                }
                if (count != 0) break;
            } while (true);

            if (count != 0) break;
        } while (true);

        // Reached when no interface address matches the licensed host.
        throw new ApplicationException(strings);
    }

    static {

        String str = decode(toXorChars(""));
        strings = str;
    }

    /**
     * A single character gets the last key here, before decode XORs it again with the position-0
     * key.
     */
    private static char[] toXorChars(String s) {
	    char[] chars = s.toCharArray();
	    // one-character strings get an extra XOR with the last key
	    if (chars.length == 1) {
	        chars[0] = (char) (chars[0] ^ 0x15);
	    }
	    return chars;
	}

	/**
	 * XORs each char in place with one of five keys chosen by index modulo 5, then interns the
	 * result.
	 */
	private static String decode(char chars[]) {
	    for (int i = 0, l = chars.length; i < l; i++)
	        switch (i % 5) {
	            case 0:
	                chars[i] = (char) (chars[i] ^ 0x52);
	                break;

	            case 1:
	                chars[i] = (char) (chars[i] ^ 1);
	                break;

	            case 2:
	                chars[i] =  (char)(chars[i] ^  '_');
	                break;

	            case 3:
	                chars[i] = (char) (chars[i] ^ 0x58);
	                break;

	            default:
	                chars[i] = (char) (chars[i] ^ 0x15);
	                break;
	        }

	    return (new String(chars)).intern();
	}

	private static final String strings;
}
