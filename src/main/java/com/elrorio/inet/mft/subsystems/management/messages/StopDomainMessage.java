/*
 * Holds a single domain name and, through accept, passes itself to its own Handler type together
 * with a ManagementConnection supplied by the caller. The name is set either by the one-argument
 * constructor or by the no-argument constructor followed by setDomainName, and both paths check it
 * with Assert.notNull. toString prefixes the name with a label string that is built once when the
 * class loads.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StopDomainMessage implements Message<StopDomainMessage.Handler> {

    private String domainName;

    /**
     * Creates a new {@link StopDomainMessage}.
     *
     * @param domainName domainName
     */
    public StopDomainMessage(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * Leaves domainName null until setDomainName is called, so getDomainName and toString can see
     * null before that.
     */
    public StopDomainMessage() {
    }

    /**
     * Double dispatch: the handler receives this object already typed as StopDomainMessage, so it
     * needs no cast or instanceof test.
     */
    public void accept(StopDomainMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    @Override
    public String toString() {
        // Appends the name to the label, then a quote and a closing brace; a null name is printed
        // as the text null.
        return domainLabel +
                domainName +
                '\'' +
                '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(StopDomainMessage message, ManagementConnection connection);
    }

    /**
     * Set during static initialisation, so it is ready before any toString call.
     */
    private static final String domainLabel = decodeString(toXorChars(""));

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        // Only a one-character source is changed, and its constant matches the key decodeString
        // uses at positions 4, 9, 14 and so on.
        if (chars.length == 1) {
            chars[0] ^= '5';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each character in place with a key chosen by index modulo 5. For example, index 7
        // gives 7 % 5 = 2, which selects key 18.
        for (int i = 0, l = chars.length; l > i; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] =  (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance for these contents.
        return new String(chars).intern();
    }

}
