/*
 * Wraps an array of workflow Trigger objects as a service descriptor. The array is stored and
 * returned by reference, and only the copy constructor makes a separate array. toString joins a
 * prefix, restored at class load by unmask and decode, with the array's elements.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;

import java.util.Arrays;

public class EventServiceDescriptor implements ServiceDescriptor {

    private Trigger[] triggers;
    /**
     * Restored once at class initialisation and used only by toString.
     */
    private static final String TO_STRING_PREFIX = decode(unmask(""));


    public EventServiceDescriptor(Trigger[] triggers) {
        setTriggers(triggers);
    }

    public EventServiceDescriptor() {
        // An empty array keeps the field non-null from the start, matching the setter's check.
        this(new Trigger[0]);
    }

    public EventServiceDescriptor(EventServiceDescriptor other) {
        // clone duplicates the array but not the Trigger objects, which the two descriptors then
        // share.
        this(other.triggers.clone());
    }


    /**
     * Returns the stored array itself, not a copy.
     */
    public Trigger[] getTriggers() {
        return triggers;
    }

    public void setTriggers(Trigger[] triggers) {
        Assert.notNull(triggers);
        this.triggers = triggers;
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + Arrays.toString(triggers) +
                '}';
    }

    // Strings are stored masked and restored by XOR with a repeating key.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // For a one-character input the combined key is 0x2b ^ 17 = 58, because decode applies
            // key 17 at index 0.
            chars[0] ^= 0x2b;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 8 gives 8 % 5 = 3 and therefore key 82.
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
