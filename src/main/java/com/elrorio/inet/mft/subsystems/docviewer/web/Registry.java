/*
 * Tracks one session's converted documents by logical name and owns their local files. Replacing
 * an entry deletes the old entry's file, and clear deletes every tracked file and empties the map.
 * A file that cannot be deleted is only logged at INFO level.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.subsystems.docviewer.Document;
import com.elrorio.util.Assert;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

class Registry {
    /**
     * One Document per logical name; a HashMap also accepts a null name as a key.
     */
    private final Map<String, Document> documents = new HashMap<>();
    private final Logger logger;
    private static final String[] strings = new String[]{decode(toScrambledChars("")), decode(toScrambledChars(""))};

    public Registry() {
        this.logger = Logger.getLogger(strings[0]);
    }

    public Document get(String logicalName) {
        return this.documents.get(logicalName);
    }

    public void set(Document document) {
        Assert.notNull(document);
        // put returns any Document previously stored under the same logical name, and that
        // Document's file is then deleted so the replaced conversion does not stay on disk.
        Document previous = this.documents.put(document.getLogicalName(), document);
        if (previous != null) {
            this.remove(previous);
        }

    }

    public void remove(Document document) {
        File file = new File(document.getLocalPath());
        // File.delete reports failure by returning false rather than throwing, so a missing or
        // locked file is only logged with its absolute path.
        if (!file.delete()) {
            this.logger.log(Level.INFO, String.format(strings[1], file.getAbsolutePath()));
        }

    }

    public void clear() {
        boolean earlyExit = GetDocumentViewerMessage.earlyExit;
        // Holds the map's lock while files are deleted and the map is emptied.
        synchronized (this.documents) {
            for (Document document : this.documents.values()) {
                this.remove(document);
                if (earlyExit) {
                    break;
                }
            }

            // The map is emptied even when some deletions failed, so those files are no longer
            // tracked.
            this.documents.clear();
        }
    }

    /**
     * Only a single-char array is XORed, with 0x7a, before decoding.
     */
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    // Undoes the XOR applied to the embedded strings.
    private static String decode(char[] chars) {
        // Keys cycle by position mod 5 through 107, 95, 69, 124, 122; for example, position 4 uses
        // 122.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
