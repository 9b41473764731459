package com.elrorio.util;

/**
 * A text form of binary data. {@link #parse} throws {@link IllegalArgumentException} on text
 * that is not in the format.
 */
public interface BinaryDataFormat {

    String format(byte[] data);

    /**
     * Base64Format skips white space before decoding, so line breaks are accepted.
     */
    byte[] parse(String text);
}
