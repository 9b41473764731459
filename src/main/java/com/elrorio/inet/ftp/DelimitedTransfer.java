/*
 * Copies characters from a Reader to a Writer, replacing each occurrence of a delimiter string
 * with a replacement string, and reports progress to a TransferProgressListener. transfer reads
 * one character, and matchesDelimiter may read ahead up to the delimiter length, keeping what it
 * read in buffer. transfer then writes the replacement, the buffered characters or the single
 * character, and clears buffer. Counters advance inside readByte, so look-ahead characters are
 * counted too.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp.reply.TransferProgressListener;
import com.elrorio.inet.ftp.reply.TransferListenerException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class DelimitedTransfer {

    private final Reader reader;

    private final Writer writer;

    private final TransferProgressListener listener;

    private final String delimiter;

    private final String replacement;

    private final int threshold;

    private final StringBuffer buffer;

    private long bytesTotal;

    private int pending;
    final AsciiStreamTransferMode owner;


    public DelimitedTransfer(
            AsciiStreamTransferMode owner,
            Reader reader,
            Writer writer, TransferProgressListener listener,
            String delimiter,
            String replacement,
            int threshold) {
        this.owner = owner;
        this.reader    = reader;
        this.writer    = writer;
        this.listener  = listener;
        this.delimiter = delimiter;
        this.replacement  = replacement;
        this.threshold    = threshold;

        // A null delimiter throws NullPointerException here; its length sizes the look-ahead
        // buffer.
        buffer = new StringBuffer(this.delimiter.length());
    }

    public long transfer() throws IOException, TransferListenerException {
        int b;
        while ((b = readByte()) != -1) {
            // With delimiter "ab" and replacement "X", input "abc" writes X then c. Input "ac"
            // reads a and c while matching and writes the buffered "ac". When the first character
            // does not match, buffer stays empty and that character is written alone.
            if (matchesDelimiter(b))
                writer.write(replacement);
            else if (buffer.length() > 0)
                writer.write(buffer.toString());
            else
                writer.write(b);

            // buffer must be emptied before the next read, or earlier look-ahead characters would
            // be written again.
            buffer.setLength(0);
            // Look-ahead can raise pending by several characters at once, so a single report can
            // carry more than threshold characters.
            reportProgress();
        }

        writer.flush();

        return bytesTotal;
    }

    private void reportProgress() throws TransferListenerException {
        if (pending >= threshold) {
            listener.dataTransferred(owner, pending, bytesTotal);
            pending = 0;
        }
    }

    /**
     * Returns true only when the whole delimiter was read. On a mismatch or end of stream it
     * returns false and leaves every character read in buffer, including the failing one, but
     * never the -1 end marker.
     */
    private boolean matchesDelimiter(int firstByte) throws IOException {
        if (!matchesAt(firstByte, 0))
            return false;

        buffer.append((char) firstByte);

        for (int i = 1; i != delimiter.length(); i++) {
            int b = readByte();
            if (b == -1)
                return false;

            buffer.append((char) b);

            if (!matchesAt(b, i))
                return false;
        }

        return true;
    }

    private int readByte() throws IOException {
        int b = reader.read();

        if (b != -1) {
            bytesTotal += 1;
            pending += 1;
        }

        return b;
    }

    private boolean matchesAt(int c, int i) {
        // charAt yields a value in 0..65535, which the mask leaves unchanged, so the comparison
        // uses the same range Reader.read returns for a character.
        return c == (delimiter.charAt(i) & 0xFFFF);
    }
}
