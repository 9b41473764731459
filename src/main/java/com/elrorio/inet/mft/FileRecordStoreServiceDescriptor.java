/*
 * Holds one record store directory path and compares, hashes and prints instances by that path
 * alone. The one-argument constructor, the copy constructor and the setter all pass the path
 * through Assert.isValidString before storing it. The no-argument constructor assigns the field
 * directly instead. toString prepends a static label that is built once at class load by running
 * toXorChars and then decodeXor.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

/**
 * Describes a record store service kept in a directory.
 */
@SuppressObfuscation
public class FileRecordStoreServiceDescriptor implements DatastoreServiceDescriptor {

    private String directory;

    private static final String label = decodeXor(toXorChars(""));

    /**
     * @param directory The record store directory.
     *
     * @throws NullPointerException Invalid parameter.
     * @throws IllegalArgumentException Invalid parameter.
     */
    public FileRecordStoreServiceDescriptor(String directory) {

        Assert.isValidString(directory);
        this.directory = directory;
    }

    /**
     * Delegates to the validating constructor, so the copied path is checked again rather than
     * just taken over.
     */
    public FileRecordStoreServiceDescriptor(FileRecordStoreServiceDescriptor copyMe) {

        this(copyMe.directory);
    }

    public FileRecordStoreServiceDescriptor() {

        this.directory = "";
    }

    /**
     * @return The record store directory.
     */
    public String getDirectory() {

        return directory;
    }

    /**
     * @param directory The record store directory.
     *
     * @throws NullPointerException Invalid parameter.
     * @throws IllegalArgumentException Invalid parameter.
     */
    public void setDirectory(String directory) {

        // Validation runs before the assignment, so a rejected value leaves the previous directory
        // in place.
        Assert.isValidString(directory);
        this.directory = directory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object other) {

        if (this == other) return true;
        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // base-class instance.
        if (other == null || getClass() != other.getClass()) return false;

        FileRecordStoreServiceDescriptor descriptor = (FileRecordStoreServiceDescriptor) other;
        if (!directory.equals(descriptor.directory)) return false;

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {

        // Hashes only the directory, consistent with equals, which also compares only the
        // directory.
        return directory.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {

        return label + directory +
            '\'' +
            '}';
    }

    private static char[] toXorChars(String value) {

        char[] chars = value.toCharArray();
        // A one-character input is XORed with 0x6e here and then again with 0x41 at index 0 in
        // decodeXor; longer inputs pass through unchanged.
        if (chars.length == 1)
            chars[0] ^= 0x6e;

        return chars;
    }

    private static String decodeXor(char[] chars) {

        int i, j;
        // Each character is XORed with one of five keys chosen by its index mod 5. For example,
        // index 7 gives 7 % 5 = 2 and is XORed with 0x31.
        for (i = 0, j = chars.length; i < j; i += 1) {
            switch (i % 5) {
                case 0 :
                    chars[i] ^= 0x41;
                    break;
                case 1 :
                    chars[i] ^= 0x6f;
                    break;
                case 2 :
                    chars[i] ^= 0x31;
                    break;
                case 3 :
                    chars[i] ^= 0x0c;
                    break;
                default:
                    chars[i] ^= 0x6e;
            }
        }

        return new String(chars).intern();
    }
}
