/*
 * Immutable split of a millisecond span into whole hours, minutes, seconds and milliseconds, built
 * by repeated division and remainder. toString puts a label before each field.
 */
package com.elrorio.util.time;

import com.elrorio.util.event.AbstractEvent;

public class Hours {

    public final long hours;
    public final long minutes;
    public final long seconds;
    public final long millis;
    public static int flowCounter;
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    /**
     * Example: 3,723,004 ms gives 1 hour with 123,004 left, then 2 minutes with 3,004 left, then 3
     * seconds and 4 ms. Java division truncates toward zero, so -1,500 ms gives 0 hours, 0
     * minutes, -1 second and -500 ms.
     */
    public static Hours forTimeSpan(long timeSpan) {
        final int counter = Hours.flowCounter;
        // Hours are not reduced modulo 24, so 90,000,000 ms gives 25 hours.
        final long hours = timeSpan / (1000L * 60L * 60L);
        final long minutesMod = timeSpan % (1000L * 60L * 60L);
        final long minutes = minutesMod / (1000L * 60L);
        final long secondsMod = minutesMod % (1000L * 60L);
        final long seconds = secondsMod / (1000L * 1L);
        final long millisMod = secondsMod % (1000L * 1L);
        // The last remainder is already below 1000, so it is stored as the millis field without
        // further division.
        final Hours result = new Hours(hours, minutes, seconds, millisMod);
        if (counter != 0) {
            AbstractEvent.flowFlag = !AbstractEvent.flowFlag;
        }
        return result;
    }

    /**
     * Stores the values as given without normalizing them, so minutes above 59 or mixed signs are
     * kept unchanged.
     */
    public Hours(long hours, long minutes, long seconds, long millis) {
        super();
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.millis = millis;
    }

    @Override
    public String toString() {
        int counter = Hours.flowCounter;
        // The labels are taken from STRINGS in the order 0, 3, 1, 2, not in array order. The
        // fields appear as hours, minutes, seconds, millis, and a closing brace follows.
        final String toString = STRINGS[0] + this.hours + STRINGS[3] + this.minutes + STRINGS[1] + this.seconds + STRINGS[2] + this.millis + '}';
        if (AbstractEvent.flowFlag) {
            counter++;
            Hours.flowCounter = counter;
        }
        return toString;
    }

    // Decodes the XOR-masked string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3e;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
