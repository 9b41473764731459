/*
 * Deletes one account of a domain. The task looks up the Manager service in Registry under a key
 * that is decoded once at class load, then passes it the domain and account name captured at
 * construction. ManagementTask holds the event context and records whether a run failed.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteAccountTask extends ManagementTask {

    private final String domain;
    private final String accountName;
    /**
     * Built by the static initializer as toCharArray followed by decode, so every instance shares
     * one interned key string.
     */
    private static final String registryKey = decode(toCharArray(""));
    public DeleteAccountTask(EventContext context, String domain, String accountName) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    /**
     * The cast throws ClassCastException if the object registered under the key is not a Manager.
     */
    @Override
    protected void execute() throws Exception {
        ((Manager) Registry.get(registryKey)).deleteAccount(domain, accountName);
    }

    private static char[] toCharArray(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this XOR, and then the index-0 key in _decode as
            // well, so the two XORs act as one combined key.
            chars[0] ^= 0x53;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        return new String(_decode(chars)).intern();
    }

    private static char[] _decode(char[] chars) {
        for (int i=0, length=chars.length; i < length; i++) {
            // Each character is XORed with one of five keys, chosen by its index modulo 5; index 5
            // reuses the case 0 key.
            switch (i % 0x5) {
                case 0:
                    chars[i] ^= 0x76;
                    break;
                case 1:
                    chars[i] ^= 0x57;
                    break;
                case 2:
                    chars[i] ^= 0x4c;
                    break;
                case 3:
                    chars[i] ^= 0x7e;
                    break;
                default:
                    chars[i] ^= 0x53;
                    break;
            }
        }
        return chars;
    }
}
