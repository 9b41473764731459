package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class IPBlockedEvent extends AbstractDomainEvent {

    private final String ip;
    private final static String helpKey = decodeString(toScrambledChars(""));

    public static Resources getHelp() {
        return new Resources(helpKey);
    }

    public IPBlockedEvent(EventContext context, String ip) {
        super(context);
        Assert.notNull(ip);

        this.ip = ip;
    }

    public String getIP() {
        return ip;
    }

    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(IPBlockedEvent event);
    }

    private static char[] toScrambledChars(String input) {
        char[] result = input.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 'u');
        }

        return result;
    }

    private static String decodeString(char[] input) {
        for (int i = 0, length = input.length; i < length; i++) {
            input[i] = (char) (input[i] ^ switch (i % 5) {
                case 0 -> '?';
                case 1 -> 24;
                case 2 -> 'Z';
                case 3 -> 29;
                case 4 -> 'u';
                default -> '\u0000';
            });
        }

        return new String(input).intern();
    }
}
