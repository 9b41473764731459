package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.ByteFormat;

/**
 * Formats a byte count for a page, in the largest unit that keeps it at 1 or more.
 */
public class SizeFormat {

    public String format(Number bytes) {
        // Any Number is widened to double first; a null argument throws NullPointerException.
        return ByteFormat.format(bytes.doubleValue());
    }
}
