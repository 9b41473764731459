/*
 * Lets worker code stop cooperatively: interrupt records the request in a flag as well as doing
 * the normal thread interrupt, and checkInterrupted, called between steps, turns that flag into a
 * TransferException.
 */
package com.elrorio;

public class AbortableThread extends Thread {

    public AbortableThread(ThreadGroup group, String name) {
        super(group, name);
    }

    /**
     * Set only by interrupt and not reset anywhere in this class, so after one abort every later
     * checkInterrupted call throws.
     */
    protected boolean interrupted = false;

    public static int defaultTimeout = 100;
    public static int maxAttempts;

    private static final String interruptMessage = decodeXor(toXorChars(""));

    protected void checkInterrupted() throws TransferException {
        if (interrupted) throw new TransferException(interruptMessage);
    }

    @Override
    public void interrupt() {
        interrupted = true;
        super.interrupt();
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 72;
        }
        return chars;
    }

    private static String decodeXor(char[] chars) {
        char[] data = chars;
        for (int i = 0, len = data.length; i < len; i++) {
            // Each character is XORed in place with a key chosen by its index modulo 5, so the key
            // pattern repeats every five characters.
            data[i] ^= switch (i % 5) {
                case 0 -> 103;
                case 1 -> 69;
                case 2 -> 103;
                case 3 -> 86;
                default -> 72;
            };
        }
        return new String(data).intern();
    }
}
