/*
 * Adapts a DataWriter to the LogRecordSink contract: each write hands the record and the same
 * output stream to the writer, which does all of the serialization. close closes the stream, which
 * this sink owns after construction. Nothing in this class buffers or flushes on its own.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataWriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * {@link LogRecordSink} implementation that delegates serialization to
 * a {@link DataWriter} and persists to an {@link OutputStream}.
 */
public class StreamLogWriter
        implements LogRecordSink {

    private final OutputStream out;
    private final DataWriter<LogRecord> writer;

    public StreamLogWriter(OutputStream out, DataWriter<LogRecord> writer) {
        Assert.notNull(out);
        this.out = out;
        Assert.notNull(writer);
        this.writer = writer;
    }

    @Override
    public void write(LogRecord record)
            throws IOException {
        // Every record goes to the same stream in call order, so records appear in the output in
        // the order they were written.
        writer.write(record, out);
    }

    @Override
    public void close() {
        IOTools.close(out);
    }

}
