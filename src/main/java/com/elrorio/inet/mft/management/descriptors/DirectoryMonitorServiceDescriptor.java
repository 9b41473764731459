/*
 * Wraps an array of DirectoryMonitor objects as a service descriptor. The array is stored and
 * returned by reference, and only the copy constructor makes a separate array. toString joins a
 * prefix, restored at class load by unmask and decode, with the array's elements.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;

import java.util.Arrays;

public class DirectoryMonitorServiceDescriptor implements ServiceDescriptor {

    private DirectoryMonitor[] monitors;
    /**
     * Restored once at class initialisation; toString uses it as the opening text.
     */
    private static final String TO_STRING_PREFIX = decode(unmask(""));


    public DirectoryMonitorServiceDescriptor(DirectoryMonitor[] monitors) {
        setMonitors(monitors);
    }

    public DirectoryMonitorServiceDescriptor() {
        // Starting from an empty array keeps getMonitors and toString from ever seeing null.
        this(new DirectoryMonitor[0]);
    }

    public DirectoryMonitorServiceDescriptor(DirectoryMonitorServiceDescriptor other) {
        // clone copies the array slots but not the monitors, so both descriptors refer to the same
        // DirectoryMonitor objects.
        this(other.monitors.clone());
    }


    /**
     * Returns the stored array itself, so writing into it changes this descriptor.
     */
    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    public void setMonitors(DirectoryMonitor[] monitors) {
        Assert.notNull(monitors);
        this.monitors = monitors;
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + Arrays.toString(monitors) +
                '}';
    }

    // Strings are stored masked and restored by XOR with a repeating key.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        // For a one-character input the combined key is 0x40 ^ 107 = 43, because decode applies
        // key 107 at index 0.
        if (chars.length == 1) {
            chars[0] ^= 0x40;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 6 gives 6 % 5 = 1 and therefore key 12.
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
