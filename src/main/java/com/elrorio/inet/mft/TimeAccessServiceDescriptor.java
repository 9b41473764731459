/*
 * Service descriptor holding a list of time access rules and an enabled switch. Both constructors
 * end in setRules, so rules is non-null after construction, and enabled starts false. toString
 * returns one constant label decoded when the class loads, whatever the rules or the switch hold.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.security.access.TimeAccessRule;
import com.elrorio.util.Assert;

import java.util.Collections;
import java.util.List;

public class TimeAccessServiceDescriptor implements ServiceDescriptor {

    private List<TimeAccessRule> rules;
    private boolean enabled;
    private static final String text = decode(toXorBuffer(""));

    public TimeAccessServiceDescriptor() {
        // Collections.emptyList is immutable, so adding to the list from getRules on a default
        // instance throws UnsupportedOperationException; set a mutable list first.
        this(Collections.<TimeAccessRule>emptyList());
    }

    public TimeAccessServiceDescriptor(List<TimeAccessRule> rules) {
        setRules(rules);
    }

    public List<TimeAccessRule> getRules() {
        return rules;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show up here.
     */
    public void setRules(List<TimeAccessRule> rules) {
        Assert.notNull(rules);
        this.rules = rules;
    }

    public boolean  isEnabled() {
         return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return text;
    }

    // first step of decoding an XOR-encoded string literal
    private static char[] toXorBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decode(char[] chars) {
        // The key cycles by index modulo 5, so a one-character literal is XORed first in
        // toXorBuffer and then with the case 0 key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
