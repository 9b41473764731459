package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class IPAccessRulesUpdatedEvent extends AbstractDomainEvent {

    private final IPAccessRule[] rules;
    private final static String helpKey = decodeString(toScrambledChars(""));

    public static Resources getHelp() {
        return new Resources(helpKey);
    }

    public IPAccessRulesUpdatedEvent(EventContext context, IPAccessRule[] rules) {
        super(context);
        Assert.notNull(rules);

        this.rules = rules;
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(IPAccessRulesUpdatedEvent event);
    }

    private static char[] toScrambledChars(String input) {
        char[] result = input.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 'A');
        }

        return result;
    }

    private static String decodeString(char[] input) {
        for (int i = 0, length = input.length; i < length; i++) {
            input[i] = (char) (input[i] ^ switch (i % 5) {
                case 0 -> 'd';
                case 1 -> '?';
                case 2 -> 'z';
                case 3 -> 'J';
                case 4 -> 'A';
                default -> '\u0000';
            });
        }

        return new String(input).intern();
    }
}
