/*
 * Decides whether a start time, in epoch milliseconds, lies further back than a fixed timeout.
 */
package com.elrorio.inet.mft.subsystems;

public class ElapsedTimeChecker {

    private final long timeoutMillis;

    ElapsedTimeChecker(Long timeoutMillis) {
        // A null timeout becomes 0, so any start time before the current millisecond counts as
        // expired.
        this.timeoutMillis = timeoutMillis != null ? timeoutMillis : 0L;
    }

    public boolean isExpired(long startTime) {
        // The comparison is strict: with a 5000 ms timeout and the clock at 100000, a start of
        // 94999 is expired but 95000 is not.
        return startTime < System.currentTimeMillis() - this.timeoutMillis;
    }

    @Override
    public String toString() {
        return label + this.timeoutMillis + '}';
    }

    /**
     * Built once at class load by chars then decode, and used only by toString.
     */
    private static final String label = decode(chars(""));

    private static char[] chars(String text) {
        char[] cs = text.toCharArray();
        if (cs.length == 1) {
            // A one-character input is XORed with a fixed value first; longer inputs pass
            // unchanged.
            cs[0] ^= 0x42;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        // Each char is XORed with one of five fixed keys picked by index modulo 5, and the result
        // is interned.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 66;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
