/*
 * Carries a domain name and a reverse-proxy ResourceDescriptor to the Handler that accept is
 * given, together with the management connection. The two-argument constructor and the setters
 * refuse null values through Assert. The no-argument constructor leaves both fields null, and they
 * stay null until the setters are called. The static STRINGS array is filled once at class load
 * and supplies the labels that toString puts between the field values.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

public class StoreReverseProxyMessage implements Message<StoreReverseProxyMessage.Handler> {

    private String domainName;
    private ResourceDescriptor proxy;
    /**
     * Both entries are made at class initialization by toChars followed by decode. toString uses
     * entry 0 ahead of domainName and entry 1 ahead of proxy.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public StoreReverseProxyMessage(String domainName, ResourceDescriptor proxy) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(proxy);
        this.proxy = proxy;
    }

    /**
     * Creates an empty message whose getters return null. The null checks apply only through the
     * setters or the other constructor.
     */
    public StoreReverseProxyMessage() {
    }

    /**
     * Calls back into the supplied handler with this message, so the handler receives this
     * concrete type and the connection the message arrived on.
     */
    public void accept(Handler events, ManagementConnection connection) {
        events.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public ResourceDescriptor getProxy() {
        return proxy;
    }

    public void setProxy(ResourceDescriptor proxy) {
        Assert.notNull(proxy);
        this.proxy = proxy;
    }

    @Override
    public String toString() {
        return STRINGS[0] + domainName + '\'' + STRINGS[1] + proxy + '}';
    }

    /**
     * A single-character string has its char XORed with 0x2f here. Any other length is returned as
     * its plain char array.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2f;
        }
        return chars;
    }

    // Decodes a string constant by XOR with a repeating five-value key.
    private static String decode(char[] chars) {
        // For example, index 7 gives 7 % 5 = 2 and uses the third key. The loop writes each result
        // back into the same array, and the string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(StoreReverseProxyMessage message, ManagementConnection connection);
    }
}
