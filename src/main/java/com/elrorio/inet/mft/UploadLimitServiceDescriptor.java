/*
 * Holds a set of FileOperationRule objects and an enabled flag as a ServiceDescriptor. Both
 * constructors go through setRules and setEnabled, so the non-null check on rules also guards
 * construction. setPatterns is a second way to fill the rules: it turns pattern strings into
 * regular-expression rules scoped to files and replaces the whole set with a new HashSet.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressObfuscation
public class UploadLimitServiceDescriptor implements ServiceDescriptor {

    /**
     * Never null after construction. The set is stored as given rather than copied, so later
     * changes the caller makes to it are visible here.
     */
    private Set<FileOperationRule> rules;
    private boolean enabled;

    public UploadLimitServiceDescriptor() {
        // Starts disabled with Collections.emptySet(), which is immutable. Adding to the set
        // returned by getRules therefore throws UnsupportedOperationException until setRules or
        // setPatterns replaces it.
        this(Collections.<FileOperationRule>emptySet(), false);
    }

    public UploadLimitServiceDescriptor(final Set<FileOperationRule> rules, final boolean enabled) {
        setRules(rules);
        setEnabled(enabled);
    }

    public Set<FileOperationRule> getRules() {
        return rules;
    }

    public void setRules(final Set<FileOperationRule> rules) {
        Assert.notNull(rules);
        this.rules = rules;
    }

    /**
     * Builds a fresh HashSet, so earlier rules are discarded rather than merged. An empty list
     * yields an empty, modifiable set, and a null list throws NullPointerException in the
     * for-each.
     */
    public void setPatterns(final List<String> list) {
        int loopBreakFlag = Registry.loopBreakFlag;
        final Set<FileOperationRule> set = new HashSet<FileOperationRule>();
        for(final String pattern : list) {
            set.add(fromPattern(pattern));
            if(loopBreakFlag != 0) break;
        }
        setRules(set);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        // Concatenates the label at strings[1], the rule set's own toString, the label at
        // strings[0], the flag and a closing brace.
        return strings[1] + rules + strings[0] + enabled + '}';
    }

    // Decodes an obfuscated string literal with a five-step XOR key.
    private static String decodeString(char[] array) {
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 60;
                    break;
            }
            array[i] ^= key;
        }
        return new String(array).intern();
    }

    /**
     * Always uses Scope.File, so setPatterns cannot produce rules with any other scope.
     */
    private FileOperationRule fromPattern(final String pattern) {
        return new RegularExpressionFileOperationRule(pattern, FileOperationRule.Scope.File);
    }

    /**
     * Converts the literal to chars for decodeString; only a one-character input is XORed here
     * with a fixed value.
     */
    private static char[] toXorChars(String string) {
        char[] array = string.toCharArray();
        if (array.length == 1) {
            array[0] ^= 0x3c;
        }
        return array;
    }

    /**
     * Two labels built once at class load and used only by toString.
     */
    private static final String[] strings = new String[]{
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };
}
