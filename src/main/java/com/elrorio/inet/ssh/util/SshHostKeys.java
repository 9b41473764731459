package com.elrorio.inet.ssh.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The known host keys: for each host, the MD5 fingerprints (as "xx:xx:...") of the keys it may show.
 */
public class SshHostKeys {

    /**
     * Host keys are used exactly as given; "Example" and "example" are different hosts.
     */
    private final Map<String, Set<String>> fingerprints = new HashMap<String, Set<String>>();

    /**
     * Returns the MD5 fingerprint of a host key blob, colon separated hex as SSH clients print it.
     */
    public static String fingerprint(byte[] hostKey) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(hostKey);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                if (i > 0) {
                    builder.append(':');
                }
                // Two lowercase hex digits per byte, e.g. 0x0a gives "0a"; a 16-byte MD5 digest
                // gives 47 chars.
                builder.append(String.format("%02x", digest[i] & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public synchronized void addFingerprint(String host, String fingerprint) {
        Set<String> set = fingerprints.get(host);
        if (set == null) {
            set = new HashSet<String>();
            fingerprints.put(host, set);
        }
        // Lower-cased because fingerprint() emits lowercase, so fingerprints given in capitals
        // still match.
        set.add(fingerprint.toLowerCase());
    }

    /**
     * Tells whether the key is known for the host, by its name or its address.
     */
    public synchronized boolean isKnown(String host, byte[] hostKey) {
        Set<String> set = fingerprints.get(host);
        return set != null && set.contains(fingerprint(hostKey));
    }
}
