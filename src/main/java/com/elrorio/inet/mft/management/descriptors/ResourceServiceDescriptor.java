/*
 * Holds a non-null array of ResourceDescriptor entries for a service and renders it as text with a
 * static prefix. All constructors end in setDescriptors, so the Assert.notNull check applies to
 * every stored array. The copy constructor clones the source's array, so the new instance has its
 * own array but shares the ResourceDescriptor objects, because array clone is shallow.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.Arrays;

public class ResourceServiceDescriptor implements ServiceDescriptor {

    private ResourceDescriptor[] descriptors;


    /**
     * Stores the given array by reference; only the copy constructor makes a new one.
     */
    public ResourceServiceDescriptor(ResourceDescriptor[] descriptors) {
        setDescriptors(descriptors);
    }

    public ResourceServiceDescriptor(ResourceServiceDescriptor descriptor) {
        // Fails with a NullPointerException if descriptor is null, before the notNull check is
        // reached. Replacing a slot in the copy does not affect the source.
        this(descriptor.getDescriptors().clone());
    }

    public ResourceServiceDescriptor() {
        this(new ResourceDescriptor[0]);
    }


    /**
     * Returns the internal array, so writes into it change this instance.
     */
    public ResourceDescriptor[] getDescriptors() {
        return descriptors;
    }

    public void setDescriptors(ResourceDescriptor[] descriptors) {
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the elements in order, writing "null" for empty slots.
        return prefix + Arrays.toString(descriptors) + '}';
    }

    private static final String prefix = decodeString(decodeChars(""));

    /**
     * A one-character literal is XORed here once; other lengths pass through unchanged to
     * decodeString.
     */
    private static char[] decodeChars(String data) {
        char[] value = data.toCharArray();
        if (value.length == 1) {
            value[0] = (char)(value[0] ^ 76);
        }
        return value;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key.
    private static String decodeString(char[] value) {
        for (int i = 0; i < value.length; i++) {
            int key;
            // The key cycles every five characters, so index 4 uses the default branch and index 5
            // uses case 0 again. The result is interned after the in-place rewrite.
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 76;
                    break;
            }
            value[i] = (char)(value[i] ^ key);
        }
        return new String(value).intern();
    }
}
