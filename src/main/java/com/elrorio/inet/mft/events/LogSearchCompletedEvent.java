/*
 * Reports the end of a log search within a named domain, carrying the LogSearch and a success
 * flag. The domain name goes to DomainEventBase through super. accept forwards the event and
 * context to the Handler's handle method. getHelp and toString draw their text from a static table
 * that is filled at class load by decodeString and then toKeyChars.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.LogSearch;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class LogSearchCompletedEvent extends DomainEventBase implements Event<LogSearchCompletedEvent.Handler> {

    private final LogSearch search;
    private final boolean success;

    /**
     * Builds a new Resources from the last table entry on each call; nothing is cached.
     */
    public static Resources getHelp() {
        return new Resources(strings[3]);
    }

    public LogSearchCompletedEvent(String domainName, LogSearch search, boolean success) {
        super(domainName);
        // Only the search goes through Assert.notNull: success is a primitive, and the domain name
        // is left to the superclass constructor.
        Assert.notNull(search);
        this.search = search;
        this.success = success;

    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public LogSearch getSearch() {
        return search;
    }

    public String getSearchName() {
        // Asks the stored search for its name on each call, so any change to that object's name
        // shows up here.
        return search.getName();
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        // Labels are used as entries 0, 2, 1, and the superclass text comes last, so the domain
        // details follow the search fields.
        return strings[0] + search +
                strings[2] + success +
                strings[1] + super.toString();
    }

    public interface Handler extends Event.EventHandler {
        void handle(LogSearchCompletedEvent event, EventContext context);
    }

    private static final String strings[] = {toKeyChars(decodeString("")), toKeyChars(decodeString("")),
            toKeyChars(decodeString("")),
            toKeyChars(decodeString(""))};

    // Prepares an obfuscated string constant for decoding.
    private static char[] decodeString(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Changes only a one-character input; anything longer passes through as is.
            chars[0] ^= 0x59;
        }
        return chars;
    }

    // Decodes the characters with a repeating five-value XOR key.
    private static String toKeyChars(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            // The key repeats every five positions: index 3 uses key 43, and index 8 also gives 8
            // % 5 = 3 and so 43 again.
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
