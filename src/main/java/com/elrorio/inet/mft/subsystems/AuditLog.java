package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.inet.mft.RecordIterator;
import com.elrorio.inet.mft.W3CRecordFormat;
import com.elrorio.inet.mft.subsystems.audit.MultiFileRecordIterator;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A domain's log kept by DomainStateService: the log records appended to one file in the log
 * files' format (a header, then a line a record), read back from the start by a record iterator.
 */
class AuditLog {

    /**
     * The log file may already hold records from an earlier run. New records are appended after
     * them.
     */
    private final File file;
    private final RecordFormat format = new W3CRecordFormat();
    private OutputStream output;

    AuditLog(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    synchronized void append(LogRecord record) throws IOException {
        if (output == null) {
            // The header is written only when the file is missing or empty. Reopening after
            // close() therefore appends under the existing header rather than adding a second one.
            boolean started = file.length() > 0;
            OutputStream stream = new BufferedOutputStream(new FileOutputStream(file, true));
            // If the header cannot be written, the stream is closed and output stays null, so the
            // next append retries the open and the header.
            try {
                if (!started) {
                    format.storeHeader(stream);
                }
            } catch (IOException e) {
                IOTools.close(stream);
                throw e;
            }
            output = stream;
        }
        format.store(record, output);
        // Each record is flushed at once, so openRecords() sees it while the stream is still open.
        output.flush();
    }

    synchronized RecordIterator openRecords() {
        return new MultiFileRecordIterator(format, new File[]{file});
    }

    synchronized void close() {
        if (output != null) {
            IOTools.close(output);
            output = null;
        }
    }

    synchronized void delete() throws IOException {
        // The stream is closed before the file is deleted. A later append then starts a new file
        // with a fresh header.
        close();
        if (file.exists() && !file.delete()) {
            throw new IOException(file.getPath());
        }
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
