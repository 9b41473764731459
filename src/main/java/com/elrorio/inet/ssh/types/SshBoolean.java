package com.elrorio.inet.ssh.types;

import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is a representation of an SSH_BOOLEAN value, used as the datatype in many SSH message parameters.
 *
 */
public final class SshBoolean {
    /**
     * The byte length of a boolean.
     */
    public static final int LENGTH = 1;

    /**
     * The <code>true</code> value.
     */
    public static final SshBoolean TRUE = new SshBoolean(true);

    /**
     * The <code>false</code> value.
     */
    public static final SshBoolean FALSE = new SshBoolean(false);

    /**
     * The boolean value.
     */
    private final boolean value;

    /** Decoded string constants used by {@link #toString()}. */
    private static final String[] strings = {decrypt(toCharBuffer("")),
            decrypt(toCharBuffer(""))};

    /**
     * Reads an SSH_BOOLEAN from the specified input stream and directly returns the <code>boolean</code> value of that
     * input.
     *
     * @param inputStream we read from.
     * @return The <code>boolean</code> value of the SSH data read from the input stream.
     * @throws IOException if an I/O error occurs.
     */
    public static boolean readValue(InputStream inputStream)
            throws IOException {
        return SshByte.readValue(inputStream) != 0;
    }

    /**
     * Writes an SSH_BOOLEAN to the specified output stream based on the specified <code>boolean</code> value.
     *
     * @param value        to write.
     * @param outputStream to write to.
     * @throws IOException if an I/O error occurs.
     */
    public static void writeValue(boolean value, OutputStream outputStream)
            throws IOException {
        SshByte.writeValue(value ? (byte) 1 : 0, outputStream);
    }

    /**
     * Reads an SSH_BOOLEAN from the specified input stream and returns the <code>boolean</code> value of that input
     * stream.
     *
     * @param inputStream we read from.
     * @return The <code>boolean</code> value of the SSH data read from the input stream.
     * @throws IOException if an I/O error occurs.
     */
    public static boolean readBooleanFrom(InputStream inputStream)
            throws IOException {
        Assert.notNull(inputStream);

        return ReadUtil.read(inputStream) != 0;
    }

    /**
     * Reads an SSH_BOOLEAN from the specified input stream and instantiates and returns a new {@link SshBoolean}
     * object with the value read.
     *
     * @param inputStream we read from.
     * @return A {@link SshBoolean} object with the value read from the input stream.
     * @throws IOException if an I/O error occurs.
     */
    public static SshBoolean readFrom(InputStream inputStream)
            throws IOException {
        return readBooleanFrom(inputStream) ? TRUE : FALSE;
    }

    /**
     * Writes an SSH_BOOLEAN to the specified output stream based on the specified <code>boolean</code> value.
     *
     * @param value        to write.
     * @param outputStream to write to.
     * @throws IOException if an I/O error occurs.
     */
    public static void writeBooleanTo(boolean value, OutputStream outputStream)
            throws IOException {
        Assert.notNull(outputStream);

        outputStream.write(value ? (byte) 1 : 0);
    }

    /**
     * Creates a new {@link SshBoolean} with the specified <code>value</code>.
     *
     * @param value the boolean value.
     */
    public SshBoolean(boolean value) {
        this.value = value;
    }

    /**
     * Returns the <code>boolean</code> value of this object.
     *
     * @return The <code>boolean</code> value of this object.
     */
    public boolean booleanValue() {
        return value;
    }

    /**
     * Returns a <code>String</code> representation of this value.
     *
     * @return a <code>String</code> representation of this value.
     */
    public String toString() {
        return value ? strings[1] : strings[0];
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

        if (!(other instanceof SshBoolean)) {
            return false;
        }

        SshBoolean boolean1 = ((SshBoolean) other);

        return value == boolean1.value;
    }

    /**
     * Returns the hash code for this object.
     *
     * @return the hash code for this object.
     */
    public int hashCode() {
        return (value ? 1 : 0);
    }

    /**
     * Writes this value to the specified output stream.
     *
     * @param outputStream to write to.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public void writeTo(OutputStream outputStream) throws IOException {
        writeBooleanTo(value, outputStream);
    }

    /** Converts the encoded string to characters, pre-masking a single-character input. */
    private static char[] toCharBuffer(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 59;
        }

        return chars;
    }

    /** XORs each character with a key chosen by its position and returns the interned result. */
    private static String decrypt(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 120;
                    break;
                case 1:
                    xor = 88;
                    break;
                case 2:
                    xor = 42;
                    break;
                case 3:
                    xor = 29;
                    break;
                default:
                    xor = 59;
                    break;
            }

            chars[i] = (char) (chars[i] ^ xor);
        }

        return new String(chars).intern();
    }

}
