package com.elrorio.inet.ssh.types;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class is a representation of an SSH_NAMELIST datatype.
 */
public final class SshNameList
        implements Comparable {
    /**
     * The separator used between names.
     */
    private static final String separator = "";

    /**
     * The alternate separator.
     */
    private static final String separatorAlt = "";

    /**
     * The byte representation of the name list defined in this object. This is only used in the case where this name
     * list is read from an input stream.
     */
    private final byte[] rawBytes;

    /**
     * The names defined by this name list.
     */
    private String[] names;

    /** Decoded string constants (charset names and an error message). */
    private static final String[] strings = {decrypt(toCharBuffer("")),
            decrypt(toCharBuffer("")),
            decrypt(toCharBuffer(""))};

    /**
     * Reads an SSH_NAMELIST object from the specified input stream and directly returns that input stream as a byte
     * array.
     *
     * @param inputStream we read from.
     * @return The SSH_NAMELIST object as a byte array.
     * @throws IOException if an I/O error occurs.
     */
    public static byte[] readValue(InputStream inputStream)
            throws IOException {
        return SshString.readValue(inputStream);
    }

    /**
     * Writes an SSH_NAMELIST to the specified output stream based on the specified name list bytes.
     *
     * @param nameList     to write.
     * @param outputStream to write to.
     * @throws IOException if an I/O error occurs.
     */
    public static void writeValue(byte[] nameList, OutputStream outputStream)
            throws IOException {
        SshString.writeValue(nameList, outputStream);
    }

    /**
     * Converts the specified array of names into a byte array which can be used as an SSH_NAMELIST.
     *
     * @param names the names.
     * @return The names as a byte array, ready for use in an SSH_NAMELIST.
     */
    public static byte[] toByteArray(String[] names) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                buffer.append(separator);
            }
            buffer.append(names[i]);
        }

        return StringTools.encode(buffer.toString(), strings[2]);
    }

    public static String[] toStringArray(byte[] namelist) {
        return StringTools.split(toString(namelist), separator, false);
    }

    public static String toString(byte[] namelist) {
        return StringTools.decode(namelist, strings[2]);
    }

    /**
     * Reads an SSH_NAMELIST from the specified input stream and directly returns the names defined in that input
     * stream as a <code>String</code> array.
     *
     * @param inputStream we read from.
     * @return The names defined by the SSH data in the input stream.
     * @throws IOException if an I/O error occurs.
     */
    public static String[] readNamesFrom(InputStream inputStream)
            throws IOException {
        byte[] bytes = SshString.readValue(inputStream);

        StringTokenizer tokenizer = new StringTokenizer(new String(bytes, strings[0]), separator);

        String[] names = new String[tokenizer.countTokens()];

        for (int i = 0; i < names.length; i++) {
            names[i] = tokenizer.nextToken();
        }

        return names;
    }

    /**
     * Reads a name list from the specified input stream and instantiates and returns a new {@link SshNameList} object
     * containing the name list read from the input stream.
     *
     * @param inputStream we read from.
     * @return A {@link SshNameList} object based on the SSH data read from the input stream.
     * @throws IOException if an I/O error occurs.
     */
    public static SshNameList readFrom(InputStream inputStream)
            throws IOException {
        byte[] bytes = SshString.readValue(inputStream);

        StringTokenizer tokenizer = new StringTokenizer(new String(bytes, strings[0]), separator);

        String[] names = new String[tokenizer.countTokens()];

        for (int i = 0; i < names.length; i++) {
            names[i] = tokenizer.nextToken();
        }

        return new SshNameList(names, bytes);
    }

    /**
     * Writes the provided names to the specified output stream as an SSH_NAMELIST.
     *
     * @param names        the names to write.
     * @param outputStream to write to.
     * @throws IOException if an I/O error occurs.
     */
    public static void writeNamesTo(String[] names, OutputStream outputStream)
            throws IOException {
        Assert.notNull(names);
        Assert.notNull(outputStream);

        SshNameList nameList = new SshNameList(names);

        SshString.writeValue(nameList.toString().getBytes(strings[0]), outputStream);
    }

    /**
     * Creates a new {@link SshNameList} object that defines the specified <code>names</code>.
     *
     * @param names the names.
     */
    public SshNameList(String[] names) {
        this(names, null);
    }

    /**
     * Creates a new {@link SshNameList} object with the specified names and bytes.
     *
     * @param names    the names.
     * @param rawBytes the name list bytes.
     */
    private SshNameList(String[] names, byte[] rawBytes) {
        Assert.notNull(names);

        this.rawBytes = rawBytes;
        this.names = names;
    }

    /**
     * Returns the names associated with this name list.
     *
     * @return The names associated with this name list.
     */
    public String[] getNames() {
        return names.clone();
    }

    /**
     * Returns a <code>String</code> representation of this name list.
     *
     * @return a <code>String</code> representation of this name list.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < names.length; i++) {
            buffer.append(names[i]);

            if (i < names.length - 1) {
                buffer.append(separator);
            }
        }

        return buffer.toString();
    }

    /**
     * Compares this object with the specified object for equality.
     *
     * @param other the object to compare.
     * @return <code>true</code> if the specified object is the same as this object; otherwise <code>false</code>.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof SshNameList)) {
            return false;
        }

        SshNameList nameList = (SshNameList) other;

        return Arrays.equals(names, nameList.names);
    }

    /**
     * Returns the hash code for this object.
     *
     * @return the hash code for this object.
     */
    public int hashCode() {
        int hash = 0;

        for (int i = 0; i < names.length; i++) {
            hash = 39 * hash + names[i].hashCode();
        }

        return hash;
    }

    /**
     * Compares this object with the specified.
     *
     * @param other the object to compare.
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
     * specified object.
     */
    public int compareTo(Object other) {
        SshNameList nameList = (SshNameList) other;

        return toString().compareTo(nameList.toString());
    }

    /**
     * Writes this nameList to the specified stream as an SSH_NAMELIST.
     *
     * @param outputStream to write to.
     * @throws IOException if an I/O error occurs.
     */
    public void writeTo(OutputStream outputStream)
            throws IOException {
        Assert.notNull(outputStream);

        if (rawBytes != null) {
            SshString.writeValue(rawBytes, outputStream);
        } else {
            SshNameList.writeNamesTo(names, outputStream);
        }
    }

    /**
     * Returns the first common name between this name list and the specified name list.
     *
     * @param otherList the other name list to match on.
     * @return The first common name.
     */
    public String getFirstCommonNameFrom(SshNameList otherList) {
        List<String> namesList = Arrays.asList(otherList.names);

        for (int i = 0; i < names.length; i++) {
            if (namesList.contains(names[i])) {
                return names[i];
            }
        }

        throw new NoSuchElementException(strings[1]);
    }

    /** Converts the encoded string to characters, pre-masking a single-character input. */
    private static char[] toCharBuffer(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 61;
        }

        return chars;
    }

    /** XORs each character with a key chosen by its position and returns the interned result. */
    private static String decrypt(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 111;
                    break;
                case 1:
                    xor = 101;
                    break;
                case 2:
                    xor = 55;
                    break;
                case 3:
                    xor = 113;
                    break;
                default:
                    xor = 61;
                    break;
            }

            chars[i] = (char) (chars[i] ^ xor);
        }

        return new String(chars).intern();
    }

}
