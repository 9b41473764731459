/*
 * Installs a failover service configuration. The configuration supplied at construction is passed
 * to the Manager service, which is looked up in Registry under a key decoded once at class load.
 * ManagementTask keeps the event context and records the outcome of each run.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetFailoverServiceConfigurationTask extends ManagementTask {

    private final FailoverServiceConfiguration failoverServiceConfiguration;
    /**
     * The static initializer computes it with toCharArray and decode, and all instances share it.
     */
    private static final String registryKey = decode(toCharArray(""));

    public SetFailoverServiceConfigurationTask(EventContext context, FailoverServiceConfiguration failoverServiceConfiguration) {
        super(context);
        Assert.notNull(failoverServiceConfiguration);
        this.failoverServiceConfiguration = failoverServiceConfiguration;
    }

    /**
     * Returns the same reference that the constructor stored.
     */
    public FailoverServiceConfiguration getFailoverServiceConfiguration() {
        return failoverServiceConfiguration;
    }

    /**
     * Throws ClassCastException if Registry holds something other than a Manager under this key.
     */
    @Override
    protected void execute() throws Exception {
        ((Manager) Registry.get(registryKey)).setFailoverServiceConfiguration(failoverServiceConfiguration);
    }

    private static char[] toCharArray(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this XOR, and then the index-0 key from _decode.
            chars[0] ^= 0x1;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        return new String(_decode(chars)).intern();
    }

    private static char[] _decode(char[] chars) {
        // The five keys repeat along the array, and the characters are overwritten in place.
        for (int i=0, length=chars.length; i < length; i++) {
            switch (i % 0x5) {
                case 0:
                    chars[i] ^= 0xf;
                    break;
                case 1:
                    chars[i] ^= 0x12;
                    break;
                case 2:
                    chars[i] ^= 0x4e;
                    break;
                case 3:
                    chars[i] ^= 0x30;
                    break;
                default:
                    chars[i] ^= 0x1;
                    break;
            }
        }
        return chars;
    }

}
