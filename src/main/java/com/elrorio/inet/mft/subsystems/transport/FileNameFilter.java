/*
 * Accepts file names that start with the prefix given at construction and end with a fixed suffix
 * decoded when the class loads; the directory argument is ignored.
 */
package com.elrorio.inet.mft.subsystems.transport;

import java.io.File;
import java.io.FilenameFilter;

public class FileNameFilter implements FilenameFilter {

    private final String prefix;
    private static final String suffix = decodeString(toXorChars(""));

    public FileNameFilter(String prefix) {
        // A null prefix is stored as given, and accept then throws NullPointerException from
        // startsWith.
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(prefix) && name.endsWith(suffix);
    }

    /**
     * A one-character input is XORed with 7 here and with 65 at index 0 in decodeString, for a net
     * key of 7 ^ 65 = 70.
     */
    private static char[] toXorChars(String s){
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (7 ^ arr[0]);
        }

        return arr;
    }

    // Decodes a string constant that is stored XOR-encoded.
    private static String decodeString(char[] arr) {
        char[] source = arr;
        int length = arr.length;

        // The key depends on the index modulo 5: 65, 62, 115, 64, 7. For example, index 3 uses key
        // 64.
        for(int i = 0; i < length; ++i) {
            char c = source[i];
            switch(i % 5) {
                case 0:
                    arr[i] = (char) (65 ^ c);
                    break;
                case 1:
                    arr[i] = (char) (62 ^ c);
                    break;
                case 2:
                    arr[i] = (char) (115 ^ c);
                    break;
                case 3:
                    arr[i] = (char) (64 ^ c);
                    break;
                default:
                    arr[i] = (char) (7 ^ c);
            }
        }

        return new String(arr).intern();
    }

}
