/*
 * Pairs a virtual file descriptor with a display label for use in collections, where identity
 * comes from the descriptor alone.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

public class FileDescriptorEntry {

    public final VirtualFileDescriptor descriptor;
    public final String label;

    public FileDescriptorEntry(VirtualFileDescriptor descriptor, String label) {
        this.descriptor = descriptor;
        this.label = label;
    }

    /**
     * The label is ignored, so two entries with the same descriptor and different labels are
     * equal, and hashCode agrees; a null descriptor makes this throw.
     */
    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null || getClass() != that.getClass()) return false;
        FileDescriptorEntry other = (FileDescriptorEntry) that;
        return descriptor.equals(other.descriptor);
    }

    public int hashCode() {
        return descriptor.hashCode();
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Joins a constant prefix, the descriptor, a second constant and the label, then a single
        // quote and a closing brace.
        sb.append(encodedStrings[0]).append(descriptor);
        sb.append(encodedStrings[1]).append(label).append('\'');
        sb.append('}');
        return sb.toString();
    }

    private static final char[] scrambleChars(String strValue) {
        char value[] = strValue.toCharArray();
        if (value.length == 1) value[0] ^= 37;
        return value;
    }

    private static final String unscrambleString(char[] value) {
        int len = value.length;
        // XORs each char with a five-value key chosen by index modulo 5 and interns the result;
        // scrambleChars adds one XOR only to single-character input.
        for (int i = 0; len > i; i++) value[i] ^= (char) (i % 5 == 0 ? 17 : i % 5 == 1 ? 52 : i % 5 == 2 ? 86 : i % 5 == 3 ? 79 : 37);
        return new String(value).intern();
    }

    private static final String[] encodedStrings = {unscrambleString(scrambleChars("")), unscrambleString(scrambleChars(""))};

}
