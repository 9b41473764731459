/*
 * Reports a log rotation to handlers of this event type as two path strings, the path before and
 * the path after. Both paths are checked with Assert.notNull before they are stored. accept
 * dispatches to this class's Handler. helpText is built once at class load through xorChars and
 * xorString and is served by getHelp wrapped in a new Resources.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class LogRotatedEvent extends AbstractDomainEvent {

    private final String oldPath;
    private final String newPath;
    private static final String helpText;

    public static Resources getHelp() {
        return new Resources(helpText);
    }

    /**
     * oldPath is checked and stored before newPath, so a null oldPath is caught first.
     */
    public LogRotatedEvent(EventContext context, String oldPath, String newPath) {
        super(context);
        Assert.notNull(oldPath);
        this.oldPath = oldPath;
        Assert.notNull(newPath);
        this.newPath = newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    static {
        helpText = xorString(xorChars(""));
    }

    private static char[] xorChars(String source) {
        char[] chars = source.toCharArray();
        // Only a one-character input is XORed, with 0x1d; other lengths are returned unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x1d;
            return chars;
        } else {
            return chars;
        }
    }

    // XOR-decodes the characters in place with a five-value rolling key
    private static String xorString(char[] chars) {
        int c = chars.length;
        for (int i = 0; i < c; i++) {
            int key;
            // Positions 0 and 2 share key 59, so index 0 and index 7 (7 % 5 = 2) get the same key,
            // while index 1 gets 107.
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = ((char)(chars[i] ^ key));
        }
        // intern returns the pooled canonical String for the result.
        return new String(chars).intern();
    }

    public static interface Handler extends EventHandler {

        public abstract void handle(LogRotatedEvent event);
    }
}
