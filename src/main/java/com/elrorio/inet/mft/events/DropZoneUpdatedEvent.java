/*
 * Tells a Handler that a drop zone was updated and carries the full non-null DropZoneDescriptor.
 * The delete event, by contrast, carries only a name. toString appends the descriptor's own text
 * and a closing brace after a static prefix computed once at class load.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class DropZoneUpdatedEvent implements Event<DropZoneUpdatedEvent.Handler> {

    private final DropZoneDescriptor zoneDescriptor;
    private static final String TO_STRING_PREFIX = decode(prepare(""));

    public DropZoneUpdatedEvent(DropZoneDescriptor zoneDescriptor) {
        Assert.notNull(zoneDescriptor);
        this.zoneDescriptor = zoneDescriptor;
    }

    public DropZoneDescriptor getZoneDescriptor() {
        return zoneDescriptor;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + zoneDescriptor +
               '}';
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is altered, XORed with 0x11 (17), matching the key decode
            // applies at indexes 4, 9 and so on.
            chars[0] ^= 0x11;
        }
        return chars;
    }

    // Reverses the XOR masking of the string table.
    private static String decode(char[] chars) {
        // Keys cycle 59, 99, 114, 3, 17 by index modulo 5; for example, index 6 gives 6 % 5 = 1
        // and key 99. The array is rewritten in place before the interned String is built.
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends EventHandler {

        void handle(DropZoneUpdatedEvent event, EventContext ctx);

    }

}
