/*
 * Publishes a LogRecord to handlers of this event type and exposes its fields through getters that
 * delegate to it. The record is checked with Assert.notNull and stored as the reference passed in.
 * Each getter reads the record on every call, so it returns whatever the record holds at that
 * time. accept dispatches to this class's Handler. A static initializer builds helpText through
 * xorChars and xorString for getHelp.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class LogUpdatedEvent extends AbstractDomainEvent {

    private final LogRecord record;
    private static final String helpText;

    public static Resources getHelp() {
        return new Resources(helpText);
    }

    public LogUpdatedEvent(EventContext context, LogRecord record) {
        super(context);
        Assert.notNull(record);
        this.record = record;
    }

    /**
     * Returns the stored record itself, the same object that the delegating getters below read
     * from.
     */
    public LogRecord getRecord() {
        return record;
    }

    /**
     * Turns the record's date object into the long value returned by its getTime().
     */
    public long getDate() {
        return record.getDate().getTime();
    }

    public String getServerIP() {
        return record.getServerIP();
    }

    public int getServerPort() {
        return record.getServerPort();
    }

    public String getClientIP() {
        return record.getClientIP();
    }

    public int getClientPort() {
        return record.getClientPort();
    }

    public String getClientRequest() {
        return record.getClientRequest();
    }

    public String getClientMessage() {
        return record.getClientMessage();
    }

    public String getUsername() {
        return record.getUsername();
    }

    public String getServerStatus() {
        return record.getServerStatus();
    }

    public String getServerMessage() {
        return record.getServerMessage();
    }

    /**
     * Byte counters come straight from the record; nothing here totals or checks them.
     */
    public long getInboundBytes() {
        return record.getInboundBytes();
    }

    public long getOutboundBytes() {
        return record.getOutboundBytes();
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
        // Only a one-character input is changed, by XOR with 0x1b; any other length passes
        // through.
        if (chars.length == 1) {
            chars[0] ^= 0x1b;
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
            // The key repeats every five positions, e.g. index 8 gives 8 % 5 = 3 and key 56, and
            // index 4 gives key 27.
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = ((char)(chars[i] ^ key));
        }
        // intern returns the pooled canonical instance of the result.
        return new String(chars).intern();
    }

    public static interface Handler extends EventHandler {

        public abstract void handle(LogUpdatedEvent event);
    }
}
