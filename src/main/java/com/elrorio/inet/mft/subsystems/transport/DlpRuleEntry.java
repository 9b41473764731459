/*
 * Pairs a resolved DLP rule with the access level read from a file's DLP entry; DlpRuleEvaluator
 * builds these while collecting rules and reads both public fields when it checks them.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.vfs.DataLossPrevention;

public class DlpRuleEntry {

    public final DlpRule rule;
    public final DataLossPrevention.Access access;

    // encoded strings, decoded once at class load
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

    public DlpRuleEntry(DlpRule rule, DataLossPrevention.Entry entry) {
        this.rule = rule;
        // Access is read from the entry once, here, so later changes to that entry are not seen
        // through this object.
        access = entry.getAccess();
    }

    @Override
    public String toString() {
        return STRINGS[1] + rule + STRINGS[0] + access + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Single-character inputs get one extra XOR with 0x5b before decode applies its
            // per-position keys.
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // The key cycles every five positions; for example index 7 gives 7 % 5 = 2, so key 127.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
