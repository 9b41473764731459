/*
 * Runs one pass that asks the event context for all domains and hands each domain to a
 * ContextIndexer built on the owning SearchingService. It logs at FINE before and after the pass,
 * and at WARNING if the pass fails. The service supplies both the context that answers the
 * DomainsRequest and the logger. The task keeps no state of its own, so the same instance can be
 * run again.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.DomainsRequest;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;

public class IndexAllTask implements Runnable {

    /**
     * Not checked for null, yet its context and logger are read on every run, so both must be set
     * before run is called.
     */
    final SearchingService service;

    public IndexAllTask(SearchingService service) {
        this.service = service;
    }

    @Override
    public void run() {
        logStart();
        try {
            // Any Throwable, including an Error from a single domain, ends the loop and skips the
            // domains after it. The end message is logged only when every domain was handed over
            // without failure.
            Algorithms.forEach(service.context.post(new DomainsRequest()).getDomains(), new ContextIndexer(service));
            logEnd();
        } catch (Throwable failure) {
            logFailure(failure);
        }
    }

    private void logStart() {
        if (service.logger.isLoggable(Level.FINE)) service.logger.log(Level.FINE, messages[2]);
    }

    private void logEnd() {
        if (service.logger.isLoggable(Level.FINE)) service.logger.log(Level.FINE, messages[1]);
    }

    private void logFailure(Throwable failure) {
        // The failure is logged with its stack trace and then swallowed, so whatever executes this
        // Runnable never sees it.
        if (service.logger.isLoggable(Level.WARNING)) service.logger.log(Level.WARNING, messages[0], failure);
    }

    /**
     * Built once at class load. Entry 0 is used for failure, 1 for the end of the pass and 2 for
     * the start.
     */
    private static final String[] messages = new String[]{xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    /**
     * Returns the characters of s as a fresh array. When the length is exactly 1, that character
     * is first XORed with 0x47; empty and longer strings pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table
    private static String xorDecode(char[] chars) {
        // The array is changed in place, each character XORed with a key picked by its position
        // modulo 5 from 40, 93, 38, 121 and 71; for example, position 7 gives 7 % 5 = 2 and so key
        // 38. Interning lets equal table entries share one String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
