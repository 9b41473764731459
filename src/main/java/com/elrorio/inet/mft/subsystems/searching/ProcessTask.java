/*
 * Runnable that calls clear on the service's index with one SearchVisitor. It logs the target at
 * FINE before the call, and at WARNING together with the failure if clear throws. Nothing is
 * logged after a successful call, and a failure is never rethrown.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;

import java.util.logging.Level;

public class ProcessTask implements Runnable {

    /**
     * Checked for null in the constructor, so run and both log methods can format it safely.
     */
    private final SearchVisitor target;

    /**
     * Not checked for null; its index and logger are read on every run.
     */
    final SearchingService service;

    public ProcessTask(SearchingService service, SearchVisitor target) {
        this.service = service;
        Assert.notNull(target);
        this.target = target;
    }

    @Override
    public void run() {
        logStart();
        try {
            service.index.clear(target);
        } catch (Throwable failure) {
            // Any Throwable, including an Error, is logged and swallowed here.
            logFailure(failure);
        }
    }

    private void logStart() {
        if (service.logger.isLoggable(Level.FINE)) {
            // The target is formatted into the template through its toString, and only when FINE
            // is enabled, so nothing is formatted otherwise.
            String message = String.format(messages[0], target);
            service.logger.log(Level.FINE, message);
        }
    }

    private void logFailure(Throwable failure) {
        if (service.logger.isLoggable(Level.WARNING)) {
            String message = String.format(messages[1], target);
            service.logger.log(Level.WARNING, message, failure);
        }
    }

    /**
     * Entry 0 is the start template and entry 1 is the failure template; each takes the target as
     * its argument.
     */
    private final static String[] messages = new String[]{xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    /**
     * Returns a copy of the characters; a one-character string has that character XORed with 0x37
     * first.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table
    private static String xorDecode(char[] chars) {
        // Changes the array in place, using keys 68, 71, 24, 93 and 55 by position modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
