package com.elrorio.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception helpers.
 */
public final class ExceptionTools {

    /**
     * No instances; the class holds only static helpers.
     */
    private ExceptionTools() {
    }

    /** The stack trace of the error, with its causes, as printed. */
    public static String stackTrace(Throwable error) {
        StringWriter text = new StringWriter();
        PrintWriter writer = new PrintWriter(text);
        error.printStackTrace(writer);
        // The PrintWriter buffers, so flush before reading the text out of the StringWriter.
        writer.flush();
        return text.toString();
    }
}
