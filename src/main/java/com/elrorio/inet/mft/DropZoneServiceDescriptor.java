/*
 * Wraps an array of drop-zone descriptors as a ServiceDescriptor. The constructor and the setter
 * both reject a null array through Assert.notNull, and the default constructor starts with an
 * empty array. toString prints a prefix, Arrays.toString of the descriptors and a closing brace.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.Arrays;

@SuppressObfuscation
public class DropZoneServiceDescriptor implements ServiceDescriptor {

    private DropZoneDescriptor[] descriptors;
    private static final String prefix = decode(toChars(""));

    /**
     * The array is stored without copying, and its elements are not checked, so null entries are
     * accepted.
     */
    public DropZoneServiceDescriptor(DropZoneDescriptor[] descriptors) {
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    public DropZoneServiceDescriptor() {
        this(new DropZoneDescriptor[0]);
    }

    /**
     * Returns the stored array itself, so writing into it changes this descriptor.
     */
    public DropZoneDescriptor[] getDescriptors() {
        return descriptors;
    }

    public void setDescriptors(DropZoneDescriptor[] descriptors) {
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    @Override
    public String toString() {
        // Arrays.toString calls each descriptor's toString; for example, two entries print as
        // "[first, second]".
        return  prefix + Arrays.toString(descriptors) +
                '}';
    }

    // XORs the characters in place with a repeating five-value key
    private static String decode(char[] key) {
        int size = key.length;
        char[] result = key;
        for (int i = 0; i < size; i++) {
            result[i] ^= switch (i % 5) {
                case 0 -> 74;
                case 1 -> 119;
                case 2 -> 67;
                case 3 -> 29;
                default -> 73;
            };
        }
        return new String(result).intern();
    }

    private static char[] toChars(String string) {
        char[] data = string.toCharArray();
        if (data.length == 1) {
            // A single character is XORed with 73 before decode applies its position-0 mask of 74.
            data[0] = (char) (data[0] ^ 73);
        }
        return data;
    }
}
