/*
 * Holds the three limits of an account authorization service: attempts, a maximum timeout and a
 * restoring timeout. Both constructors pass through the setters, so each value is checked by
 * Assert before it is stored. The no-argument form uses 3 attempts and 60000 for both timeouts.
 * Check messages and the text form come from a static table decoded once at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class AccountAuthorizationServiceDescriptor implements ServiceDescriptor {

    public static final int DEFAULT_ATTEMPTS = 3;
    public static final long DEFAULT_TIMEOUT = 60000;

    private int maxAttempts;
    private long maxTimeout;
    private long restoringTimeout;

    /**
     * Indexes are fixed by use: 0, 5 and 4 are the check messages for the three setters, while 1,
     * 3 and 2 wrap the fields in toString, so reordering entries affects both.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    public AccountAuthorizationServiceDescriptor(int maxAttempts, long maxTimeout, long restoringTimeout) {
        setMaxAttempts(maxAttempts);
        setMaxTimeout(maxTimeout);
        setRestoringTimeout(restoringTimeout);
    }

    public AccountAuthorizationServiceDescriptor() {
        this(DEFAULT_ATTEMPTS, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public void setMaxAttempts(int maxAttempts) {
        // Tested with Assert.greater against 0, like maxTimeout; restoringTimeout is the only
        // field tested with greaterOrEqual instead.
        Assert.greater(maxAttempts, 0L, strings[0]);
        this.maxAttempts = maxAttempts;
    }

    public long getMaxTimeout() {
        return maxTimeout;
    }

    public void setMaxTimeout(long maxTimeout) {
        Assert.greater(maxTimeout, 0L, strings[5]);
        this.maxTimeout = maxTimeout;
    }

    public long getRestoringTimeout() {
        return restoringTimeout;
    }

    public void setRestoringTimeout(long restoringTimeout) {
        Assert.greaterOrEqual(restoringTimeout, 0L, strings[4]);
        this.restoringTimeout = restoringTimeout;
    }

    @Override
    public String toString() {
        // Text form is strings[1], attempts, strings[3], maxTimeout, strings[2], restoringTimeout
        // and a closing brace, in that order; the table indexes are not used in sequence.
        return strings[1] + maxAttempts + strings[3] + maxTimeout + strings[2] + restoringTimeout + '}';
    }
    private static char[] toXorChars(String stringsXor) {
        char[] chars
                = stringsXor.toCharArray();
        if(chars.length==1){
            // A one-char input is XORed with 0x64 here before xorDecode applies its index-0 key.
            chars[0]^=0x64;
        }
        return chars;
    }

    // XORs each char with a repeating five-value key
    private static String xorDecode(char[] xorStrings){
        int length = xorStrings.length;
        char[] chars = xorStrings;
        for (int i = 0; length > i; i++) {
            char aChar = chars[i];
            int keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = '(';
                    break;
                case 1:
                    keyChar = '2';
                    break;
                case 2:
                    keyChar = '[';
                    break;
                case 3:
                    keyChar = '~';
                    break;
                default:
                    keyChar = 'd';
                    break;
            }
            aChar ^= keyChar;
            chars[i] = aChar;
        }
        return new String(chars).intern();
    }

}
