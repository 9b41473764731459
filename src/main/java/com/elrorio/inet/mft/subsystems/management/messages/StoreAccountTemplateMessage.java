/*
 * Carries a domain name and an AccountTemplate, and through accept hands itself to a
 * StoreAccountTemplateMessage.Handler with the ManagementConnection given by the caller. The
 * two-argument constructor and the setters both check their values with Assert.notNull, while the
 * no-argument constructor leaves the fields null. toString places the two values between label
 * strings that the private static helpers produce once at class initialisation.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;

public class StoreAccountTemplateMessage implements Message<StoreAccountTemplateMessage.Handler> {

    private String domainName;
    private AccountTemplate template;

    /**
     * Creates a new {@link StoreAccountTemplateMessage}.
     *
     * @param domainName domainName
     * @param template   template
     */
    public StoreAccountTemplateMessage(String domainName, AccountTemplate template) {
        // Each value is checked immediately before it is stored, so the domain name is checked and
        // assigned before the template is examined.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(template);
        this.template = template;
    }

    /**
     * Both fields remain null until setDomainName and setTemplate are called.
     */
    public StoreAccountTemplateMessage() {
    }

    /**
     * This dispatch step lets each handler method accept exactly this message type.
     */
    public void accept(StoreAccountTemplateMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    public void setTemplate(AccountTemplate template) {
        Assert.notNull(template);
        this.template = template;
    }

    @Override
    public String toString() {
        // The output is labels[0], the domain name, a quote, labels[1], the template and a closing
        // brace, in that order.
        return labels[0] +
                domainName +
                '\'' +
                labels[1] +
                template +
                '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(StoreAccountTemplateMessage message, ManagementConnection connection);
    }

    /**
     * Evaluated once when the class initialises, before toString can run.
     */
    private static final String[] labels = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        // The array is changed only when it has exactly one character, and the constant used
        // equals decodeString's key at index 4.
        if (chars.length == 1) {
            chars[0] ^= '"';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Works in place: each character is XORed with a key chosen by its index modulo 5. For
        // example, index 8 gives 8 % 5 = 3, which selects key 120.
        for (int i = 0, l = chars.length; l > i; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] =  (char) (chars[i] ^ key);
        }
        // intern yields the canonical pooled String for this content.
        return new String(chars).intern();
    }

}
