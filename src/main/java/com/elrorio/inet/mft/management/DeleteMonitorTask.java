/*
 * Deletes one monitor of a domain. Using a key decoded once when the class loads, the task looks
 * up the Manager service in Registry and calls deleteMonitor with the domain and monitor name
 * given to the constructor. ManagementTask holds the event context and any error from a run.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteMonitorTask extends ManagementTask {

    private final String domain;
    private final String monitorName;
    /**
     * The static initializer runs toCharArray and then decode, so the key is computed once per
     * class load.
     */
    private static final String registryKey = decode(toCharArray(""));

    public DeleteMonitorTask(EventContext context, String domain, String monitorName) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(monitorName);
        this.monitorName = monitorName;
    }

    /**
     * The cast to Manager throws ClassCastException if Registry holds another type under this key.
     */
    @Override
    protected void execute() throws Exception {
        ((Manager) Registry.get(registryKey)).deleteMonitor(domain, monitorName);
    }

    private static char[] toCharArray(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Applies to single-character inputs only; _decode then XORs that character again with
            // its index-0 key.
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        return new String(_decode(chars)).intern();
    }

    private static char[] _decode(char[] chars) {
        // The keys cycle every five positions; the input array is changed in place and returned.
        for (int i=0, length=chars.length; i < length; i++) {
            switch (i % 0x5) {
                case 0:
                    chars[i] ^= 0x5f;
                    break;
                case 1:
                    chars[i] ^= 0x24;
                    break;
                case 2:
                    chars[i] ^= 0x57;
                    break;
                case 3:
                    chars[i] ^= 0x8;
                    break;
                default:
                    chars[i] ^= 0x3b;
                    break;
            }
        }
        return chars;
    }
}
