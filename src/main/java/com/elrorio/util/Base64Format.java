package com.elrorio.util;

import java.util.Base64;

/**
 * Binary data in Base64 (RFC 4648), written on one line; white space (line breaks) is skipped when read.
 */
public class Base64Format implements BinaryDataFormat {

    public String format(byte[] data) {
        return formatData(data);
    }

    public byte[] parse(String text) {
        return parseData(text);
    }

    public static String formatData(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] parseData(String text) {
        // Strips all white space first, so wrapped text decodes. Invalid characters throw
        // IllegalArgumentException, as BinaryDataFormat expects.
        return Base64.getDecoder().decode(text.replaceAll("\\s", ""));
    }
}
