/*
 * Rolling text buffer that counts lines by a delimiter. Each append grows the text and trims it to
 * the last capacity lines, and a read returns the last N lines. Both public methods lock the
 * instance, and the private helpers run only under that lock.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

public class LogBuffer {

    private final int capacity;

    private String content;

    public LogBuffer(int capacity) {
        this.capacity = capacity;
        content = "";
    }

    public synchronized void append(String text) {
        content += text;
        trim();
    }

    public synchronized String lastLines(int lineCount) {
        int startIndex = indexOfLastDelimiter(lineCount);
        return (startIndex > -1) ? content.substring(startIndex + delimiter.length()) : content;
    }

    private void trim() {
        int index = indexOfLastDelimiter(capacity);
        if (index > -1) {
            content = content.substring(index + delimiter.length());
        }
    }

    // Index of the delimiter that opens the last lineCount lines, or -1 if there are fewer
    private int indexOfLastDelimiter(int lineCount) {
        int index = content.length() - 1;
        int lines = 0;
        while (lines < lineCount && index > -1) {
            // The search starts before the current position, so a delimiter that ends the text is
            // not counted. With lines A, B and C each followed by a delimiter, lineCount 2 stops
            // at the delimiter after A and yields B and C. lineCount 3 reaches -1, and all the
            // text is kept.
            index = content.lastIndexOf(delimiter, index - delimiter.length());
            lines++;
        }
        return index;
    }

    private static final String delimiter = "";

}
