/*
 * Holds a domain name and a WebTheme and dispatches them, with the management connection, to a
 * StoreWebThemeMessage.Handler through accept. Null is rejected by Assert in the two-argument
 * constructor and in both setters. The no-argument constructor leaves both fields null. toString
 * assembles its text from two strings decoded at class load and the two field values.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StoreWebThemeMessage implements Message<StoreWebThemeMessage.Handler> {

    private String domainName;
    private WebTheme theme;
    /**
     * Both strings are produced once at class load by toChars and decode.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public StoreWebThemeMessage(String domainName, WebTheme theme) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(theme);
        this.theme = theme;
    }

    /**
     * No checks run here, so getDomainName and getTheme return null until set.
     */
    public StoreWebThemeMessage() {
    }

    /**
     * Hands this message and its connection to the handler's typed handle method.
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

    public WebTheme getTheme() {
        return theme;
    }

    public void setTheme(WebTheme theme) {
        Assert.notNull(theme);
        this.theme = theme;
    }

    @Override
    public String toString() {
        // The two STRINGS entries are used here in reverse index order: entry 1 precedes
        // domainName and entry 0 precedes theme.
        return STRINGS[1] + domainName + '\'' + STRINGS[0] + theme + '}';
    }

    /**
     * Input of length one has its char XORed with 0x5f. Other lengths, including empty, are passed
     * through as the plain char array.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    // Decodes a string constant by XOR with a repeating five-value key.
    private static String decode(char[] chars) {
        // The key cycles with period five through i % 5, and the input array is rewritten in place
        // before it is turned into an interned String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(StoreWebThemeMessage message, ManagementConnection connection);
    }
}
