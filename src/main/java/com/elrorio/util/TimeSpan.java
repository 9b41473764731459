/*
 * Records a start instant in epoch milliseconds, taken from the system clock or given by the
 * caller, and measures elapsed time against the current clock; toString appends that start and a
 * closing brace to a prefix decoded once at class load.
 */
package com.elrorio.util;

public class TimeSpan {
    public final long startMillis;
    private static final String toStringPrefix = xorDecode(toXorChars(""));

    public TimeSpan(long startMillis) {
        this.startMillis = startMillis;
    }

    public TimeSpan() {
        this(System.currentTimeMillis());
    }

    /**
     * Negative when startMillis lies ahead of the clock.
     */
    public long getElapsedMillis() {
        return System.currentTimeMillis() - startMillis;
    }

    @Override
    public String toString() {
        return toStringPrefix + startMillis + '}';
    }

    private static char[] toXorChars(String str) {
        char[] chs = str.toCharArray();
        if (chs.length == 1)
            chs[0] ^= 39;
        return chs;
    }

    // XORs each character with a repeating five-character key.
    private static String xorDecode(char[] chs) {
        for (int i = 0, n = chs.length; i < n; ++i) {
            chs[i] ^= "\u0033\n>\u0015'".charAt(i % 5);
        }
        return new String(chs).intern();
    }
}
