/*
 * Announces a Domain to a Handler, together with a boolean reported by isApplicationStart. The
 * domain must be non-null and is returned by reference. toString joins two table entries with the
 * domain and the flag and ends with a closing brace; both entries are computed once at class load
 * by prepare and then decode.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class DomainCreatedEvent implements Event<DomainCreatedEvent.Handler> {

    private final Domain  domain;
    private final boolean applicationStart;
    /**
     * In toString, TEXTS[0] precedes the domain and TEXTS[1] precedes the flag.
     */
    private static final String[] TEXTS = {decode(prepare("")), decode(prepare(""))};

    public DomainCreatedEvent(Domain domain, boolean applicationStart) {
        Assert.notNull(domain);
        this.domain = domain;
        this.applicationStart = applicationStart;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public Domain getDomain() {
        return domain;
    }

    public boolean isApplicationStart() {
        return applicationStart;
    }

    @Override
    public String toString() {
        return TEXTS[0] + domain +
               TEXTS[1] + applicationStart +
               '}';
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is altered, XORed with 0x29 (41), the key decode applies
            // at indexes 4, 9, 14 and so on.
            chars[0] ^= 0x29;
        }
        return chars;
    }

    // Reverses the XOR masking of the string table.
    private static String decode(char[] chars) {
        // Keys cycle 4, 75, 48, 67, 41 by index modulo 5; for example, index 3 gives key 67 and
        // index 8 gives 8 % 5 = 3 and key 67 again.
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {

        void handle(DomainCreatedEvent event, EventContext ctx);

    }

}
