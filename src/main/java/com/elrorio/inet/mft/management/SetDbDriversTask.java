/*
 * Replaces the list of database drivers. The task passes the array it was built with to the
 * Manager service, which it resolves from Registry using a key decoded once at class load. The
 * constructor checks the array with Assert.notNull but does not copy it.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetDbDriversTask extends ManagementTask {

    private final String[] dbDrivers;
    /**
     * Computed in the static initializer from toCharArray and decode, and shared by every
     * instance.
     */
    private static final String registryKey = decode(toCharArray(""));
    public SetDbDriversTask(EventContext context, String[] dbDrivers) {
        super(context);
        Assert.notNull(dbDrivers);
        this.dbDrivers = dbDrivers;
    }

    /**
     * Returns the stored array itself, so changes made by a caller are visible to later runs of
     * execute.
     */
    public String[] getDbDrivers() {
        return dbDrivers;
    }

    /**
     * The cast throws ClassCastException if Registry returns a non-Manager for this key.
     */
    @Override
    protected void execute() throws Exception {
        ((Manager) Registry.get(registryKey)).setDbDrivers(dbDrivers);
    }
    private static char[] toCharArray(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // For a one-character input, this XOR comes before the index-0 key applied in _decode.
            chars[0] ^= 0x2;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        return new String(_decode(chars)).intern();
    }

    private static char[] _decode(char[] chars) {
        // Each character is XORed with the key chosen by i % 5, so index 3 takes the case 3 key
        // and index 8 takes it as well.
        for (int i=0, length=chars.length; i < length; i++) {
            switch (i % 0x5) {
                case 0:
                    chars[i] ^= 0x3f;
                    break;
                case 1:
                    chars[i] ^= 0x3d;
                    break;
                case 2:
                    chars[i] ^= 0x7d;
                    break;
                case 3:
                    chars[i] ^= 0x1b;
                    break;
                default:
                    chars[i] ^= 0x2;
                    break;
            }
        }
        return chars;
    }
}
