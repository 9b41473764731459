/*
 * Static helpers that release Lucene index resources without letting errors escape. Each close
 * method returns at once on null, and any failure it catches is logged at WARNING through a logger
 * whose name comes from the message table. closeWriter always finishes by clearing the directory's
 * write lock, so a later writer can open even after a failed close. isIndexValid checks an index
 * by opening a reader and closing it again.
 */
package com.elrorio.inet.mft.subsystems.searching;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;

public class IndexCloser {

    /**
     * Any Exception from opening, such as a missing or unreadable index, yields false. A failure
     * while closing the reader is only logged and still yields true.
     */
    public static boolean isIndexValid(Directory directory) {
        try {
            IndexReader reader = IndexReader.open(directory);
            IndexCloser.closeReader(reader);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void closeWriter(IndexWriter writer, Directory directory) {
        // A null writer returns before the finally block, so in that case the directory lock is
        // left untouched.
        if (writer == null) return;
        try {
            writer.close();
        } catch (Exception e) {
            logWarning(messages[6], e);
        } finally {
            // Runs even when close throws, so a lock left behind by a failed close is still
            // cleared.
            unlockIfLocked(directory);
        }
    }

    /**
     * Failures from both the lock check and the unlock are logged and swallowed, so callers cannot
     * tell whether the lock was really removed.
     */
    public static void unlockIfLocked(Directory directory) {
        try {
            if (IndexWriter.isLocked(directory)) {
                IndexWriter.unlock(directory);
            }
        } catch (Exception e) {
            logWarning(messages[0], e);
        }
    }

    public static void closeDirectory(Directory directory) {
        if (directory == null) return;
        try {
            directory.close();
        } catch (Exception e) {
            logWarning(messages[1], e);
        }
    }

    public static void closeSearcher(IndexSearcher searcher) {
        if (searcher == null) return;
        try {
            searcher.close();
        } catch (Exception e) {
            logWarning(messages[4], e);
        }
    }

    public static void closeReader(IndexReader reader) {
        if (reader == null) return;
        try {
            reader.close();
        } catch (Exception e) {
            logWarning(messages[5], e);
        }
    }

    public static void closeTermEnum(TermEnum te) {
        if (te == null) return;
        try {
            // Only IOException is caught here, unlike the other close methods; a RuntimeException
            // from close reaches the caller.
            te.close();
        } catch (IOException e) {
            logWarning(messages[2], e);
        }
    }

    private static void logWarning(String message, Throwable e) {
        // The logger is looked up by name on every warning rather than held in a field.
        Logger.getLogger(messages[3]).log(Level.WARNING, message, e);
    }

    /**
     * Entries by index: 0 is for unlock, 1 for directory, 2 for term enum, 3 is the logger name, 4
     * is for searcher, 5 for reader and 6 for writer.
     */
    private static final String[] messages = new String[]{xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    /**
     * The private constructor keeps the class as a static helper with no instances.
     */
    private IndexCloser() {
    }

    /**
     * Returns a copy of the characters; a one-character string has that character XORed with 0x6b
     * first.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table
    private static String xorDecode(char[] chars) {
        // Changes the array in place, using keys 27, 112, 52, 36 and 107 by position modulo 5; for
        // example, position 5 wraps back to key 27.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
