/*
 * Bundles a domain name with a DlpRule and dispatches itself to a StoreDlpRuleMessage.Handler
 * through accept, together with a ManagementConnection passed in by the caller. The two-argument
 * constructor and both setters reject null through Assert.notNull, while the no-argument
 * constructor leaves the fields unset until the setters fill them. toString surrounds the two
 * values with labels that the static helpers compute once at class load.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StoreDlpRuleMessage implements Message<StoreDlpRuleMessage.Handler> {

    private String domainName;
    private DlpRule rule;

    /**
     * Creates a new {@link StoreDlpRuleMessage}.
     *
     * @param domainName domainName
     * @param rule       rule
     */
    public StoreDlpRuleMessage(String domainName, DlpRule rule) {
        // Each check comes just before the matching assignment, so the domain name is stored
        // before the rule is checked.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(rule);
        this.rule = rule;
    }

    /**
     * Produces an instance whose getters return null until the setters run.
     */
    public StoreDlpRuleMessage() {
    }

    /**
     * Double dispatch gives the handler this exact message type along with the connection.
     */
    public void accept(StoreDlpRuleMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public DlpRule getRule() {
        return rule;
    }

    public void setRule(DlpRule rule) {
        Assert.notNull(rule);
        this.rule = rule;
    }

    @Override
    public String toString() {
        // The output is labels[0], the domain name, a quote, labels[1], the rule and a closing
        // brace.
        return labels[0] +
                domainName +
                '\'' +
                labels[1] +
                rule +
                '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(StoreDlpRuleMessage message, ManagementConnection connection);
    }

    /**
     * Static and final, so the array is filled once during class initialisation.
     */
    private static final String[] labels = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            // Only a single-character array is changed here, and the constant used matches the key
            // decodeString applies at index 4.
            chars[0] ^= '?';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each character in place with the key chosen by its index modulo 5. For example,
        // index 12 gives 12 % 5 = 2, which selects key 4.
        for (int i = 0, l = chars.length; l > i; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] =  (char) (chars[i] ^ key);
        }
        // Interning returns the canonical pooled copy.
        return new String(chars).intern();
    }

}
