/*
 * Splits a millisecond span into whole minutes, seconds and milliseconds once, in the constructor.
 * There is no hours field, so minutes can grow past 59, and the getters return the stored parts.
 */
package com.elrorio.util.time;

public class Minutes {

    private final long minutes;
    private final long seconds;
    private final long millis;
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    /**
     * Example: 125,250 ms gives 2 minutes with 5,250 left, then 5 seconds and 250 ms. 3,600,000 ms
     * gives 60 minutes. Negative spans truncate toward zero, so -1,500 ms gives 0 minutes, -1
     * second and -500 ms.
     */
    public Minutes(long timeSpan) {
        super();

        final long minutes = timeSpan / (1000L * 60L);
        final long secondsMod = timeSpan % (1000L * 60L);
        final long seconds = secondsMod / (1000L * 1L);
        final long millisMod = secondsMod % (1000L * 1L);

        this.minutes = minutes;
        this.seconds = seconds;
        this.millis = millisMod;
    }

    public long getMinutes() {
        return this.minutes;
    }

    public long getSeconds() {
        return this.seconds;
    }

    public long getMillis() {
        return this.millis;
    }

    @Override
    public String toString() {
        // The labels are used in the order 1, 0, 2, between minutes, seconds and millis, and a
        // closing brace follows.
        return STRINGS[1] + this.minutes + STRINGS[0] + this.seconds + STRINGS[2] + this.millis + '}';
    }

    // Decodes the XOR-masked string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
