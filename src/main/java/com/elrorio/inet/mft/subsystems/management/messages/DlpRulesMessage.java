/*
 * Carries a list of DlpRule objects to the nested Handler; accept calls handler.handle with this
 * message and the ManagementConnection. The constructor and setRules check the list with
 * Assert.notNull and store the reference as given, so later changes to that list show through
 * getRules.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.List;

public class DlpRulesMessage implements Message<DlpRulesMessage.Handler> {

    private List<DlpRule> rules;

    public DlpRulesMessage(List<DlpRule> rules) {
        Assert.notNull(rules);
        this.rules = rules;
    }

    /**
     * rules stays null until setRules is called.
     */
    public DlpRulesMessage() {
        
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public List<DlpRule> getRules() {
        return rules;
    }

    public void setRules(List<DlpRule> rules) {
        Assert.notNull(rules);
        this.rules = rules;
    }

    @Override
    public String toString() {
        // Appends the list's own toString after the label and closes with a brace.
        return label + rules + '}';
    }

    private static final String label = decodeString(encodeChars(""));

    /**
     * The key for index i is 56, 99, 73, 79 or 60 as i % 5 runs from 0 to 4, so index 3 uses 79.
     * Chars change in place and the string is interned.
     */
    private static final String decodeString(char[] array) {
        int length = array.length;
        for (int index = 0; length > index; index++) {
            int intermediateKey = 0;
            switch (index % 5) {
            case 0:
                intermediateKey = 56;
                break;
            case 1:
                intermediateKey = 99;
                break;
            case 2:
                intermediateKey = 73;
                break;
            case 3:
                intermediateKey = 79;
                break;
            default:
                intermediateKey = 60;
                break;
            }
            array[index] ^= intermediateKey;
        }
        return new String(array).intern();
    }

    /**
     * Only a one-char array is XORed, with 60.
     */
    private static final char[] encodeChars(String clearString) {
        char[] array = clearString.toCharArray();
        if (array.length == 1) {
            array[0] ^= 60;
        }
        return array;
    }

    public static interface Handler extends Message.HandlerBase {

        void handle(DlpRulesMessage message, ManagementConnection connection);

    }

}
