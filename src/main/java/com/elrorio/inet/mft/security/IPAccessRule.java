package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.Wildcard;
import com.elrorio.util.event.AbstractEvent;

public class IPAccessRule {

    public static final String ANY_HOST_MASK_V6 = decodeString(toScrambledChars(""));

    public static final String ANY_HOST_MASK_V4 = decodeString(toScrambledChars(""));

    private Wildcard addressMask;
    private String reason;
    private boolean allowed;

    private final static String[] messages = new String[] {
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars(""))
    };


    public IPAccessRule() {
        this(ANY_HOST_MASK_V4, messages[2], true);
    }

    public IPAccessRule(String addressMask, String reason, boolean allowed) {
        setAddressMask(addressMask);
        setReason(reason);
        setAllowed(allowed);
    }

    public synchronized String getAddressMask() {
        return addressMask.getWildcard();
    }

    public synchronized void setAddressMask(String addressMask) {
        this.addressMask = new Wildcard(addressMask);
    }

    public synchronized String getReason() {
        return reason;
    }

    public synchronized void setReason(String reason) {
        Assert.notNull(reason);
        this.reason = reason;
    }

    public synchronized boolean isAllowed() {
        return allowed;
    }

    public synchronized void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public synchronized boolean matches(String address) {
        return addressMask.matches(address);
    }

    public synchronized boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || !getClass().equals(o.getClass())) {
            return false;
        }

        IPAccessRule other = (IPAccessRule)o;
        return addressMask.equals(other.addressMask);
    }

    public synchronized int hashCode() {
        return addressMask.hashCode();
    }

    public static int toStringCalls = 0;

    public String toString() {
        int calls = toStringCalls;
        String result = addressMask + messages[1] + allowed + messages[0] + reason;
        // counted only while the shared flag is set
        if (AbstractEvent.toStringCounting) {
            calls++;
            toStringCalls = calls;
        }
        return result;
    }

    private static char[] toScrambledChars(String input) {
        char[] result = input.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ '*');
        }

        return result;
    }

    private static String decodeString(char[] input) {
        for (int i = 0, length = input.length; i < length; i++) {
            input[i] = (char) (input[i] ^ switch (i % 5) {
                case 0 -> '\u0011';
                case 1 -> ',';
                case 2 -> 'T';
                case 3 -> 'D';
                case 4 -> '*';
                default -> '\u0000';
            });
        }

        return new String(input).intern();
    }
}
