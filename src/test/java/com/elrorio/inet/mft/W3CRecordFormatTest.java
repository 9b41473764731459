package com.elrorio.inet.mft;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;

/**
 * The audit log's record format, as the log backup tool restores a log with it: the date pattern
 * is an empty hidden string, so a stored record reads back as no date and the restore stops there
 * with the format's error; a line without its fields is refused the same way.
 */
public class W3CRecordFormatTest {

    private final W3CRecordFormat format = new W3CRecordFormat();

    @Test
    public void storedRecordStopsAtItsEmptyDatePattern() {
        LogRecord record = new LogRecord();
        record.setDate(new Date());
        record.setClientIP("10.0.0.2");
        record.setClientPort(4021);
        record.setUsername("alice");
        record.setServerStatus("226");
        try {
            format.parse(format.format(record));
            fail("a record was read back");
        } catch (ParseException e) {
            // The format's own ParseException wraps the JDK's java.text.ParseException; the full
            // name is needed because this package has its own class of that name.
            assertTrue(e.getCause() instanceof java.text.ParseException);
        }
    }

    @Test
    public void lineWithoutItsFieldsIsRefused() {
        // One word with none of the record's fields.
        assertRefused("truncated");
    }

    private void assertRefused(String line) {
        try {
            format.parse(line);
            fail("a record was read from: " + line);
        } catch (ParseException expected) {
        }
    }
}
