/*
 * Deletes a whole domain. The domain name is captured at construction, and execute passes it to
 * the Manager service that Registry holds under a key decoded once when the class loads. Error
 * tracking comes from ManagementTask.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteDomainTask extends ManagementTask {

    private final String domain;
    /**
     * Initialised statically by toCharArray followed by decode; intern makes it the pooled
     * instance of that string.
     */
    private static final String registryKey = decode(toCharArray(""));

    public DeleteDomainTask(EventContext context, String domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    /**
     * The cast throws ClassCastException if Registry returns something other than a Manager for
     * this key.
     */
    @Override
    protected void execute() throws Exception {
        ((Manager) Registry.get(registryKey)).deleteDomain(domain);
    }

    private static char[] toCharArray(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Only one-character inputs get this XOR, which is applied before the per-index keys
            // in _decode.
            chars[0] ^= 0x45;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        return new String(_decode(chars)).intern();
    }

    private static char[] _decode(char[] chars) {
        // The characters are changed in place, five keys cycle by index modulo 5, and the same
        // array is returned.
        for (int i=0, length=chars.length; i < length; i++) {
            switch (i % 0x5) {
                case 0:
                    chars[i] ^= 0x4e;
                    break;
                case 1:
                    chars[i] ^= 0x6d;
                    break;
                case 2:
                    chars[i] ^= 0x74;
                    break;
                case 3:
                    chars[i] ^= 0x67;
                    break;
                default:
                    chars[i] ^= 0x45;
                    break;
            }
        }
        return chars;
    }
}
