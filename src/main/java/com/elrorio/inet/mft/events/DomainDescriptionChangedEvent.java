/*
 * Carries a domain name and its description to a Handler, and both must be non-null. toString
 * quotes each value in single quotes, with TEXTS[1] before the name and TEXTS[0] before the
 * description, then closes with a brace.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class DomainDescriptionChangedEvent implements Event<DomainDescriptionChangedEvent.Handler> {

    private final String domainName;
    private final String description;
    private static final String[] TEXTS = {decode(prepare("")),
            decode(prepare(""))};

    /**
     * Only null is rejected; an empty name or description passes, and no other check is made on
     * content.
     */
    public DomainDescriptionChangedEvent(String domainName, String description) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(description);
        this.description = description;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public String getDomainName() {
        return domainName;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return TEXTS[1] + domainName + '\'' +
               TEXTS[0] + description + '\'' +
               '}';
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is altered, XORed with 0x3b (59), the key decode uses at
            // indexes 4, 9 and so on.
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    // Reverses the XOR masking of the string table.
    private static String decode(char[] chars) {
        // Keys cycle 97, 27, 23, 68, 59 by index modulo 5; for example, index 2 gives key 23 and
        // index 7 gives 7 % 5 = 2 and key 23 again. The result is interned.
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends EventHandler {

        void handle(DomainDescriptionChangedEvent event, EventContext ctx);

    }

}
