/*
 * Notifies a Handler about a deleted Domain and carries only the non-null domain reference.
 * toString renders a static prefix, then the domain's own text, then a closing brace.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class DomainDeletedEvent implements Event<DomainDeletedEvent.Handler> {

    private final Domain domain;
    /**
     * Computed once during class initialization, so the in-place rewriting in decode runs a single
     * time rather than on every toString call.
     */
    private static final String TO_STRING_PREFIX = decode(prepare(""));

    public DomainDeletedEvent(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public Domain getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + domain +
               '}';
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x39 (57) before decode; empty or longer inputs
            // are returned unchanged from toCharArray.
            chars[0] ^= 0x39;
        }
        return chars;
    }

    // Reverses the XOR masking of the string table.
    private static String decode(char[] chars) {
        // Keys cycle 115, 74, 14, 38, 57 by index modulo 5; for example, index 5 gives 5 % 5 = 0
        // and key 115. The array is modified in place and the interned String is returned.
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends EventHandler {

        void handle(DomainDeletedEvent event, EventContext ctx);

    }

}
