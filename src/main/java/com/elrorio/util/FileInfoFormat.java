package com.elrorio.util;

/**
 * A line of a directory listing for a {@link FileInfo}, and back.
 */
public interface FileInfoFormat {

    /**
     * Renders one info as a single listing line.
     */
    String format(FileInfo info);

    /**
     * Reads a listing line back into an info.
     */
    FileInfo parse(String line);
}
