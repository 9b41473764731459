/*
 * Tracks a limit for a directory against its current usage, and isExceeded reports once usage has
 * reached the limit. The limit goes through setValue, which asserts it is non-negative and which
 * every value-taking constructor calls, while the current value accepts any long. currentValue is
 * volatile so a write by one thread is seen by readers on others. Assertion and toString texts
 * come from a static messages array unmasked at class load.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;

public class DirectoryQuota
{

    private long value;
    /**
     * Only this field is volatile; reads of value carry no such visibility guarantee.
     */
    private volatile long currentValue;

    private final static String[] messages = {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars(""))
    };

    public DirectoryQuota(long value, long currentValue)
    {
        setValue(value);
        setCurrentValue(currentValue);
    }

    public DirectoryQuota(long value)
    {
        this(value, 0);
    }

    /**
     * Copies through the two-argument constructor, so the non-negative check on the limit runs
     * again for the copy.
     */
    public DirectoryQuota(DirectoryQuota quota)
    {
        this(quota.value, quota.currentValue);
    }

    /**
     * Leaves both fields at 0, which isExceeded reports as exceeded because 0 <= 0.
     */
    public DirectoryQuota()
    {
    }

    public long getValue()
    {
        return value;
    }

    public void setValue(long value)
    {
        Assert.greaterOrEqual(value, 0, messages[0]);
        this.value = value;
    }

    public long getCurrentValue()
    {
        return currentValue;
    }

    public void setCurrentValue(long currentValue)
    {
        // No range check here: negative or larger-than-limit values are stored as given.
        this.currentValue = currentValue;
    }

    public boolean isExceeded()
    {
        // Reaching the limit already counts: with value 100, a currentValue of 100 gives true and
        // 99 gives false.
        return value <= currentValue;
    }

    public String toString()
    {
        // Joins messages[2], the limit, messages[1], the current value and a closing brace into
        // one line.
        return messages[2] + value + messages[1] + currentValue + '}';
    }

    // Prepares a masked string for decode; a single character gets an extra mask.
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            // A one-character input is XORed twice in total, once with this value and again with
            // the position-0 key in decode.
            chars[0] ^= 0x79;
        }
        return chars;
    }

    // Unmasks the characters with a repeating five-value key.
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
