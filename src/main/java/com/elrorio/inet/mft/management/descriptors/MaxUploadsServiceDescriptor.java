/*
 * Keeps an upload quota as a positive limit and a positive reset period, plus a running byte count
 * and a next reset time that may be zero but not negative. Every constructor ends in the
 * four-argument one, which calls the four setters in order, so no instance skips their Assert
 * checks. The counters only change through the setters; nothing in this class compares them with
 * the limit or the clock.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxUploadsServiceDescriptor implements ServiceDescriptor {

    /**
     * 100 << 20 is an int shift, 104,857,600, widened to long. 10 × 24 × 60 × 60 is the int
     * 864,000, and multiplying by 1000L makes the product 864,000,000 as a long.
     */
    public static final long 
        DEFAULT_VALUE = 100 << 20,
        DEFAULT_PERIOD = 10 * 24 * 60 * 60 * 1000L;


    private long value;

    private long resetPeriod;

    private long transferredBytes;

    private long nextResetTime;


    public MaxUploadsServiceDescriptor(long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
    }

    public MaxUploadsServiceDescriptor(long value, long resetPeriod) {
        // Starts with no bytes counted and a next reset time of 0, both allowed by greaterOrEqual.
        this(value, resetPeriod, 0L, 0L);
    }

    public MaxUploadsServiceDescriptor() {
        this(DEFAULT_VALUE, DEFAULT_PERIOD, 0L, 0L);
    }


    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        // The limit must pass Assert.greater against zero with messages[7] as the text; the reset
        // period below uses messages[1].
        Assert.greater(value, 0L, messages[7]);
        this.value = value;
    }

    public long getResetPeriod() {
        return resetPeriod;
    }

    public void setResetPeriod(long resetPeriod) {
        Assert.greater(resetPeriod, 0L, messages[1]);
        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        // greaterOrEqual lets zero through, which the shorter constructors need. setNextResetTime
        // applies the same rule using messages[0].
        Assert.greaterOrEqual(transferredBytes, 0L, messages[2]);
        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime() {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime) {
        Assert.greaterOrEqual(nextResetTime, 0L, messages[0]);
        this.nextResetTime = nextResetTime;
    }

    @Override
    public String toString() {
        // Reads messages 4, 6, 5 and 3 in that order as the prefix and separators between the four
        // numbers, then appends a closing brace.
        return messages[4] + value + messages[6] + resetPeriod + messages[5] + transferredBytes + messages[3] + 
               nextResetTime + '}';
    }

    private static final String[] messages = {
        /* 0 */ decodeString(decodeChars("")),
        /* 1 */ decodeString(decodeChars("")),
        /* 2 */ decodeString(decodeChars("")),
        /* 3 */ decodeString(decodeChars("")),
        /* 4 */ decodeString(decodeChars("")),
        /* 5 */ decodeString(decodeChars("")),
        /* 6 */ decodeString(decodeChars("")),
        /* 7 */ decodeString(decodeChars("")),
    };

    /**
     * A one-character array is XORed once here and again in decodeString; arrays of any other
     * length are only changed there.
     */
    private static char[] decodeChars(String data) {
        char[] value = data.toCharArray();
        if (value.length == 1) {
            value[0] = (char)(value[0] ^ 41);
        }
        return value;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key.
    private static String decodeString(char[] value) {
        for (int i = 0; i < value.length; i++) {
            int key;
            // i % 5 picks the key, so index 9 uses the default branch and index 10 restarts at
            // case 0. Characters are rewritten in the same array before it is turned into an
            // interned String.
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 41;
                    break;
            }
            value[i] = (char)(value[i] ^ key);
        }
        return new String(value).intern();
    }

}
