/*
 * Applies a management access service configuration. The configuration stored by the constructor
 * is passed to the Manager service, which is found in Registry under a key decoded once when the
 * class loads. The getter returns that same object, and ManagementTask records whether a run
 * failed.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetManagementAccessServiceConfigurationTask extends ManagementTask {

    private final ManagementAccessServiceConfiguration managementAccessServiceConfiguration;
    /**
     * Computed by the static initializer through toCharArray and decode, and shared by all
     * instances.
     */
    private static final String registryKey = decode(toCharArray(""));

    public SetManagementAccessServiceConfigurationTask(EventContext context, ManagementAccessServiceConfiguration managementAccessServiceConfiguration) {
        super(context);
        Assert.notNull(managementAccessServiceConfiguration);
        this.managementAccessServiceConfiguration = managementAccessServiceConfiguration;
    }

    /**
     * Returns the reference that the constructor stored.
     */
    public ManagementAccessServiceConfiguration getManagementAccessServiceConfiguration() {
        return managementAccessServiceConfiguration;
    }

    /**
     * The cast fails with ClassCastException if the registry entry for this key is not a Manager.
     */
    @Override
    protected void execute() throws Exception {
        ((Manager) Registry.get(registryKey)).setManagementAccessServiceConfiguration(managementAccessServiceConfiguration);
    }

    private static char[] toCharArray(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // For a single-character input, this XOR is applied first, followed by the index-0 key
            // in _decode.
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        return new String(_decode(chars)).intern();
    }

    private static char[] _decode(char[] chars) {
        // Positions 1 and 3 of each group of five share a key, so the cycle has four distinct
        // keys.
        for (int i=0, length=chars.length; i < length; i++) {
            switch (i % 0x5) {
                case 0:
                    chars[i] ^= 0x2;
                    break;
                case 1:
                    chars[i] ^= 0x74;
                    break;
                case 2:
                    chars[i] ^= 0x2a;
                    break;
                case 3:
                    chars[i] ^= 0x74;
                    break;
                default:
                    chars[i] ^= 0x2d;
                    break;
            }
        }
        return chars;
    }
}
