/*
 * Reads log records from a sequence of files as one stream, in array order, using the given
 * RecordFormat to skip each file's header and restore records. next opens files lazily and moves
 * on when the current one yields no record. Progress is a percentage of the combined file lengths
 * measured at construction, counting finished files plus the current file's channel position.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.ParseException;
import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.inet.mft.RecordIterator;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class MultiFileRecordIterator implements RecordIterator {

    private final RecordFormat format;
    private final File[] files;
    private final Logger logger;
    /**
     * Index of the next file to open, so after an open it is one past the current file.
     */
    private int fileIndex;
    /**
     * Taken once in the constructor; files that grow later can push progress past it.
     */
    private long totalLength;
    /**
     * Lengths of files already passed, added when the following file opens.
     */
    private long completedBytes;
    /**
     * Raw file position of the current file, so BufferedInputStream read-ahead can make progress
     * run ahead of the records returned.
     */
    private FileChannel channel;
    private InputStream stream;
    private static final String[] messages = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public MultiFileRecordIterator(RecordFormat format, File[] files) {
        Assert.notNull(format);
        this.format = format;
        Assert.notNull(files);
        this.files = files;
        this.fileIndex = 0;
        this.totalLength = this.computeTotalLength();
        this.logger = Logger.getLogger(messages[1]);
    }

    /**
     * Returns null when no file can be opened or the last file is exhausted; when a file ends, the
     * next one is opened and its first record returned in the same call.
     */
    public synchronized LogRecord next() throws IOException, ParseException {
        if (this.stream == null) {
            this.openNextFile();
        }

        if (this.stream == null) {
            return null;
        } else {
            LogRecord record = this.format.restore(this.stream);
            if (record == null && this.fileIndex < this.files.length) {
                this.openNextFile();
                record = this.format.restore(this.stream);
            }

            return record;
        }
    }

    public synchronized int getCompletenessPercents() {
        // Zero total length returns 0 instead of dividing by zero.
        if (this.totalLength == 0L) {
            return 0;
        } else {
            try {
                long position = this.completedBytes + (this.channel != null ? this.channel.position() : 0L);
                // Example: total 2000 bytes, a first file of 1000 done and 500 into the second
                // gives 1500*100/2000 = 75; anything past the total reports 100.
                return (int) (position > this.totalLength ? 100L : position * 100L / this.totalLength);
            } catch (IOException e) {
                return 0;
            }
        }
    }

    /**
     * Closes only the currently open stream; files not yet reached were never opened.
     */
    public void close() {
        IOTools.close(this.stream);
    }

    private long computeTotalLength() {
        boolean flag = DatedLogFile.flag;
        long total = 0L;

        for (int i = 0; i < this.files.length; ++i) {
            total += this.files[i].length();
            if (flag) {
                break;
            }
        }

        return total;
    }

    private void openNextFile() throws IOException {
        // Past the last file this does nothing, leaving the previous stream in place.
        if (this.fileIndex < this.files.length) {
            if (this.stream != null) {
                IOTools.close(this.stream);
            }

            File file = this.files[this.fileIndex];
            this.logOpen(file);
            FileInputStream input = new FileInputStream(file);
            this.channel = input.getChannel();
            this.stream = new BufferedInputStream(input);
            // Adds the length of the file just finished; the first open adds nothing.
            this.completedBytes += (this.fileIndex > 0 ? this.files[this.fileIndex - 1].length() : 0L);
            ++this.fileIndex;
            // The header is consumed at once so the next restore starts at the first record.
            this.format.restoreHeader(this.stream);
        }
    }

    private void logOpen(File file) {
        if (this.logger.isLoggable(Level.FINE)) {
            this.logger.log(Level.FINE, messages[0] + file);
        }
    }

    private static char[] toXorChars(String s) {
        char[] bytes = s.toCharArray();
        if (bytes.length == 1) {
            bytes[0] = (char) (bytes[0] ^ 9);
        }

        return bytes;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; chars.length > i; ++i) {
            char[] target = chars;
            int index = i;
            char original = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 9;
            }

            target[index] = (char) (original ^ key);
        }

        return (new String(chars)).intern();
    }
}
