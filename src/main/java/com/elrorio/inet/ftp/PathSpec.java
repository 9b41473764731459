/*
 * Splits a path argument into a directory and an optional wildcard pattern, and builds a listing
 * filter from the result. parse keeps input with no wildcard whole as the directory and otherwise
 * cuts it at the last separator. createFilter always includes a SortFilter, wrapped in a wildcard
 * filter when a pattern is present.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Wildcard;

public class PathSpec {

    public final String directory;
    public final String pattern;


    public static PathSpec parse(String spec) {
        if (!Wildcard.isWildcard(spec)) {
            // A plain path keeps the pattern null, and empty input stands for the current
            // directory.
            return new PathSpec(spec.length() > 0 ? spec : VirtualPathTools.getCurrent(), null);
        }

        int slash = spec.lastIndexOf(VirtualPathTools.getSeparatorChar());

        // With no separator the whole spec is the pattern, matched in the current directory; for
        // example "*.txt".
        if (slash == -1) {
            return new PathSpec(VirtualPathTools.getCurrent(), spec);
        }

        // When the only separator is the first character, the directory is the empty path and
        // everything after it is the pattern.
        if (slash == 0) {
            return new PathSpec(VirtualPathTools.getEmpty(), spec.substring(1));
        }

        return new PathSpec(spec.substring(0, slash), spec.substring(slash + 1));
    }

    public PathSpec(String directory, String pattern) {
        this.directory = directory;
        this.pattern = pattern;
    }

    public ListFilter createFilter() {
        if (pattern != null) {
            // The wildcard filter wraps the SortFilter, so entries that match the pattern are also
            // sorted.
            return new WildcardFileFilter2(new Wildcard(pattern), new SortFilter());
        }

        return new SortFilter();
    }

    @Override
    public String toString() {
        // A null pattern prints as the text null inside the quotes.
        return strings[1] + directory + '\'' + strings[0] + pattern + '\'' + '}';
    }

    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};




    private static char[] decodeChars(String str){
        char[] buffer = str.toCharArray();
        if (buffer.length == 1){
            // The extra XOR applies only to one-character input.
            buffer[0] ^= 'S';
        }

        return buffer;
    }


    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] buffer){
        for(int i=0, length = buffer.length; i<length; i++){
            char ch = buffer[i];
            int key;
            // The key index is i % 5, so the five keys repeat along the string.
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 83;
                    break;
            }
            buffer[i] = (char)(ch ^ key);
        }

        return new String(buffer).intern();
    }
}
