/*
 * Names a directory that backs a file-based data store. The single-argument and copy constructors
 * validate through setDirectory, while the no-arg constructor leaves the directory empty. Equality
 * and hashing use the directory. toString prefixes it with a label restored at class load by
 * unmask and decode.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class FileStoreServiceDescriptor implements DatastoreServiceDescriptor {

    private String directory;
    /**
     * Restored once at class initialisation and used only by toString.
     */
    private static final String TO_STRING_PREFIX = decode(unmask(""));


    public FileStoreServiceDescriptor(String directory) {
        setDirectory(directory);
    }

    public FileStoreServiceDescriptor(FileStoreServiceDescriptor other) {
        // Delegating to the single-argument constructor re-runs the Assert.isValidString check on
        // the copied directory.
        this(other.directory);
    }

    public FileStoreServiceDescriptor() {
        // Assigned directly, so the empty value never passes through Assert.isValidString.
        this.directory = "";
    }


    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileStoreServiceDescriptor that = (FileStoreServiceDescriptor) o;

        // The directory is the only state, so equality compares just that string.
        return directory.equals(that.directory);
    }

    @Override
    public int hashCode() {
        return directory.hashCode();
    }

    @Override
    public String toString() {
        // The directory is wrapped in a closing quote and brace after the prefix.
        return TO_STRING_PREFIX + directory + '\'' +
                '}';
    }

    // Strings are stored masked and restored by XOR with a repeating key.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // For a one-character input the combined key is 0x6d ^ 108 = 1, because decode applies
            // key 108 at index 0.
            chars[0] ^= 0x6d;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 3 gives 3 % 5 = 3 and therefore key 69.
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
