/*
 * Runs a single index operation for one entry of one location as a Runnable, calling indexFile on
 * the service's index. It logs a FINE message before the call, and a WARNING with the throwable if
 * the call fails. The failure is not rethrown. Both message templates are built once at class load
 * and formatted with the entry path and then the location.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class IndexTask implements Runnable {

    // fields
    final SearchingService service;
    private final SearchVisitor location;
    private final VirtualFile entry;
    /**
     * Two format templates: index 0 is used for failures and index 1 for the start message, each
     * formatted with the entry path and then the location.
     */
    private static final String[] messages = {decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer(""))};

    /**
     * Constructor
     *
     * @param service  the searching service
     * @param location the location whose index we're referring to
     * @param entry    the entry to index
     */
    public IndexTask(SearchingService service, SearchVisitor location, VirtualFile entry) {
        this.service = service;
        // The location and entry are checked because run uses both. The service is not checked, so
        // a null service only fails when run executes.
        Assert.notNull(location);
        this.location = location;
        Assert.notNull(entry);
        this.entry = entry;
    }

    public void run() {
        logStart();
        try {
            service.index.indexFile(location, entry);

        } catch (Throwable e) {
            logFailure(e);
        } 
    }

    private void logStart() {

        // The level check skips the String.format work when FINE logging is off.
        if (service.logger.isLoggable(Level.FINE)) {
            final String message = String.format(messages[1], entry.getPath(), location);
            service.logger.log(Level.FINE, message);
        }
    }

    private void logFailure(Throwable e) {
        if (service.logger.isLoggable(Level.WARNING)) {
            final String message = String.format(messages[0], entry.getPath(), location);
            service.logger.log(Level.WARNING, message, e);
        }
    }

    private static char[] toCharBuffer(String s) {
        final char[] characters = s.toCharArray();
        // A one-character input gets an extra XOR with 25 on its only character, in addition to
        // the pass in decodeChars.
        if (characters.length == 1) characters[0] ^= 25;
        return characters;

}

    private static String decodeChars(char[] characters) {
        for (int i = 0, m = characters.length; i < m; i++) {
            int key;
            // The XOR key cycles through five values by position (i % 5), so position 5 reuses the
            // key of position 0. The result is interned, so equal strings share one instance.
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 25;
                    break;
            }
            characters[i] ^= key;
        }

        return new String(characters).intern();

    }
}
