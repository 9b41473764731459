/*
 * Static helpers over slash-separated paths and Vectors of FileEntry3. normalizePath rewrites
 * separators using two patterns decoded at class load, and FileEntry3 calls it on every path it
 * stores. The other helpers filter lists by exclusion entries, by extension or by type, sort
 * entries with EntryComparator, and split off base or parent paths. The public static checkFlag is
 * shared with FileEntry3, Md5Buffer and Md5Core, and while it is 0 every loop here visits all
 * elements.
 */
package com.elrorio;

import java.util.Arrays;
import java.util.Vector;

/**
 * Collection of utility methods for parsing and munging paths.
 */
public class PathUtils {
    private static final String[] regexes = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    /**
     * Splits a comma-separated list and trims each item.
     */
    public static String[] splitTrimmed(String s) {
        int flag = checkFlag;
        // String.split drops trailing empty items, so "a, b," gives ["a", "b"], while an empty
        // string gives one empty item.
        String[] split = s.split(",");
        String[] result = new String[split.length];
        for (int i = 0; i < split.length; i++) {
            result[i] = split[i].trim();
            if (flag != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * Replaces the matches of both stored patterns with '/'.
     */
    public static synchronized String normalizePath(String path) {
        // Replaces matches of the second pattern first and then the first pattern, so the second
        // replacement sees the output of the first. A null path throws NullPointerException.
        return new String(path).replaceAll(regexes[1], "/")
            .replaceAll(regexes[0], "/");
    }

    private static boolean matchesAny(Vector exclusions, FileEntry3 entry, int flags) {
        int flag = checkFlag;
        for (int i = 0; i < exclusions.size(); i++) {
            // Compares only the field chosen by flags, plus name, base and the directory flag; see
            // FileEntry3.equalsBy.
            if (entry.equalsBy(exclusions.elementAt(i), flags)) {
                return true;
            }
            if (flag != 0) {
                break;
            }
        }
        return false;
    }

    /**
     * Builds a new Vector holding the files that match no exclusion entry under the chosen flags,
     * keeping their order. Neither input Vector is changed.
     */
    public static Vector excludeMatching(Vector exclude,
                                         Vector files, int flags)
    {
        int flag = checkFlag;
        Vector result = new Vector();
        FileEntry3 f = null;
        for (int i = 0; i < files.size(); i++) {
            f = (FileEntry3)files.elementAt(i);
            if (!matchesAny(exclude, f, flags)) {
                result.add(f);
            }
            if (flag != 0) {
                break;
            }
        }
        return result;
    }

    public static Object[] sortEntries(Object[] entries) {
        // Sorts the given array in place and returns that same array.
        Arrays.sort(entries, new EntryComparator());
        return entries;
    }

    public static synchronized void removeByExtension(
        Vector files, boolean exclude, String list)
    {
        int flag = checkFlag;
        if (list == null || list.trim().length() == 0) { // nothing to do
            return;
        }
        // Walking from the end means removing an element does not shift the indexes still to be
        // visited.
        for (int i = files.size() - 1; i >= 0; i--) {
            final FileEntry3 file = (FileEntry3)files.elementAt(i);
            // preserve directories
            if (!file.isDirectory()) {
                // With exclude true, files whose name ends with a listed extension are removed.
                // With exclude false, only those files are kept. Directories are never removed.
                boolean delete = !exclude;
                if (file.endsWithAny(list)) {
                    delete = exclude;
                }
                if (delete) {
                    files.remove(file);
                }
            }
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Returns a new Vector of the non-directory entries in their original order.
     */
    public static synchronized Vector filesOnly(Vector files) {
        int flag = checkFlag;
        Vector result = new Vector();
        FileEntry3 f = null;
        for (int i = 0; i < files.size(); i++) {
            f = (FileEntry3)files.elementAt(i);
            if (!f.isDirectory()) {
                result.add(f);
            }
            if (flag != 0) {
                break;
            }
        }
        return result;
    }

    public static synchronized String baseName(String path) {
        // Returns the text after the last slash, or the whole string when there is none, since
        // lastIndexOf gives -1 and -1 + 1 is 0. For example, "a/b/c" gives "c".
        return path.substring(path.lastIndexOf("/") + 1);
    }

    public static synchronized String parentPath(String path) {
        // Returns "" when there is no slash or the only slash is at index 0, so "/x" gives "".
        // "a/b/c" gives "a/b".
        return (path.lastIndexOf("/") < 1
            ? "" : path.substring(0, path.lastIndexOf("/")));
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x19 ;
        }
        return chars;
    }

    /**
     * XORs each char with a key that repeats every five positions, overwrites the given array, and
     * interns the result.
     */
    private static String xorDecode(char[] encoded) {
        char[] result = encoded;
        for (int i = 0, j = result.length; j > i; i++) {
            char ch = (char)(result[i] ^ (i % 5 == 0
                ? 5 : i % 5 == 1
                ? 11 : i % 5 == 2
                ? 126 : i % 5 == 3
                ? 24 : 25));
            result[i] = ch;
        }
        return new String(result).intern();
    }

    public static int checkFlag = 0;

}
