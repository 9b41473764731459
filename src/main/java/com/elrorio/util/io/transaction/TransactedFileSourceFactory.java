/*
 * Builds TransactedFileSource objects that all share one FileResourceManager, started when the
 * factory is built and stopped by dispose. The id given to create is used as the file name, so
 * every source opens its own transactions on the same manager. dispose should come after the last
 * stream is closed.
 */
package com.elrorio.util.io.transaction;

import com.elrorio.util.Assert;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.DataSourceFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.transaction.file.FileResourceManager;

public class TransactedFileSourceFactory implements DataSourceFactory<String> {

    private FileResourceManager manager;

    public TransactedFileSourceFactory(String baseDir, String lockFileName) throws Exception {
        // The second argument goes to the manager's working-directory parameter, and false turns
        // off URL-encoding of paths.
        this(new FileResourceManager(baseDir, lockFileName, false, new JDKLogger(logLabels[1])));
    }

    private TransactedFileSourceFactory(FileResourceManager manager) throws Exception {
        Assert.notNull(manager);

        this.manager = manager;
        // Started here so sources from create can begin transactions right away.
        this.manager.start();
    }

    public DataSource create(String id) throws CreationException {
        // A new source per call; nothing here throws CreationException.
        return new TransactedFileSource(id, manager);
    }

    public void dispose() {
        try {
            // Waits up to 5000 ms; a failure to stop is logged as a warning and not rethrown.
            manager.stop(0, 5000);
        } catch (Exception e) {
            Logger.getLogger(logLabels[2]).log(Level.WARNING, logLabels[3], e);
        }
    }

    @Override
    public String toString() {
        return logLabels[0]
                + manager
                + '}';
    }

    /**
     * Filled once in the static block: index 0 is the toString prefix, 1 the manager's logger
     * name, 2 and 3 the logger and message used by dispose.
     */
    private static final String[] logLabels;

    static {
        String[] strings = new String[4];
        int i = 0;
        strings[i++] = xorDecode(splitChars("")); // 0
        strings[i++] = xorDecode(splitChars("")); // 1
        strings[i++] = xorDecode(splitChars("")); // 2
        strings[i++] = xorDecode(splitChars("")); // 3
        logLabels = strings;
    }

    private static char[] splitChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 101;
        }
        return chars;
    }

    /**
     * Works in place, so the array passed in is overwritten with the result.
     */
    private static String xorDecode(char[] encoded) {
        int processed = encoded.length;
        char[] decoded = encoded;
        for (int i = 0; i < processed; i++) {
            int ch = decoded[i];
            switch (i % 5) {
                case 0:
                    ch ^= 40;
                    break;
                case 1:
                    ch ^= 106;
                    break;
                case 2:
                    ch ^= 51;
                    break;
                case 3:
                    ch ^= 21;
                    break;
                default:
                    ch ^= 101;
                    break;
            }
            decoded[i] = (char) ch;
        }
        return new String(decoded).intern();
    }

}
