package com.elrorio.util;

/**
 * Binary data as hexadecimal digits, two per byte, the bytes parted by a separator
 * (a space unless another is given).
 */
public class HexFormat implements BinaryDataFormat {

    private static final String DIGITS = "0123456789abcdef";
    private static final String DEFAULT_SEPARATOR = " ";

    private final String separator;

    public HexFormat(String separator) {
        Assert.notNull(separator);
        this.separator = separator;
    }

    public HexFormat() {
        this(DEFAULT_SEPARATOR);
    }

    public String format(byte[] data) {
        return format(data, 0, data.length);
    }

    public String format(byte[] data, int offset, int length) {
        Assert.isValidArray(data, offset, length);
        // An upper bound: 3 bytes with a one-character separator need 8 characters, the estimate
        // gives 9.
        StringBuilder result = new StringBuilder(length * (2 + separator.length()));
        for (int i = offset; i < offset + length; i++) {
            if (i > offset) {
                result.append(separator);
            }
            // The mask after the shift is needed because bytes are signed: (byte) 0xF0 >> 4 is -1,
            // and & 0x0f makes it 15, so the byte prints as "f0".
            result.append(DIGITS.charAt((data[i] >> 4) & 0x0f)).append(DIGITS.charAt(data[i] & 0x0f));
        }
        return result.toString();
    }

    /** Reads the digits back, skipping the separators and any white space between the bytes. */
    public byte[] parse(String text) {
        java.io.ByteArrayOutputStream result = new java.io.ByteArrayOutputStream(text.length() / 2);
        int i = 0;
        while (i < text.length()) {
            // Without the length check an empty separator would match at every index and the loop
            // would never advance.
            if (text.startsWith(separator, i) && separator.length() > 0) {
                i += separator.length();
            } else if (Character.isWhitespace(text.charAt(i))) {
                i++;
            } else {
                // Digits are read in adjacent pairs; a lone digit at the end, or a pair split by
                // white space, is rejected.
                if (i + 1 >= text.length()) {
                    throw new IllegalArgumentException("odd number of hex digits: " + text);
                }
                result.write((digit(text.charAt(i)) << 4) | digit(text.charAt(i + 1)));
                i += 2;
            }
        }
        return result.toByteArray();
    }

    private static int digit(char c) {
        int value = Character.digit(c, 16);
        if (value < 0) {
            throw new IllegalArgumentException("not a hex digit: " + c);
        }
        return value;
    }

    /**
     * Each static helper builds a new formatter per call.
     */
    public static String formatData(byte[] data) {
        return new HexFormat().format(data);
    }

    public static String formatData(byte[] data, String separator) {
        return new HexFormat(separator).format(data);
    }

    public static String formatData(byte[] data, int offset, int length) {
        return new HexFormat().format(data, offset, length);
    }
}
