/*
 * Tells a Handler that a drop zone was deleted, carrying only its non-null name rather than a
 * descriptor. toString follows a static prefix with the name, a single quote and a closing brace.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class DropZoneDeletedEvent implements Event<DropZoneDeletedEvent.Handler> {

    private final String zoneName;
    private static final String TO_STRING_PREFIX = decode(prepare(""));

    public DropZoneDeletedEvent(String zoneName) {
        // Only null is rejected here, so an empty zone name is accepted.
        Assert.notNull(zoneName);
        this.zoneName = zoneName;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + zoneName + '\'' +
               '}';
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x6c (108) before decode; empty or longer inputs
            // pass through unchanged.
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    // Reverses the XOR masking of the string table.
    private static String decode(char[] chars) {
        // Keys cycle 3, 76, 52, 3, 108 by index modulo 5, so indexes 0 and 3 share key 3; index 8
        // gives 8 % 5 = 3 and also key 3.
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends EventHandler {

        void handle(DropZoneDeletedEvent event, EventContext ctx);

    }

}
