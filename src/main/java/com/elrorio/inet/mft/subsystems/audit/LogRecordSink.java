/*
 * Destination that accepts matched log records one at a time until it is closed.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;

import java.io.IOException;

public interface LogRecordSink {

    void write(LogRecord record)
            throws IOException;

    void close();

}
