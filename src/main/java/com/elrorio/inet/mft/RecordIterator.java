package com.elrorio.inet.mft;

import java.io.IOException;

/**
 * Reads the log records of a domain one by one; {@link #next()} answers null after the last one.
 */
public interface RecordIterator {

    /**
     * ParseException is an IOException, so catching IOException covers both.
     */
    LogRecord next() throws IOException, ParseException;

    /** How much of the records has been read, from 0 to 100. */
    int getCompletenessPercents();

    void close();
}
