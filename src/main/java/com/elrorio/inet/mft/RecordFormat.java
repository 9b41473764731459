/*
 * Contract for turning LogRecord objects into text and back, one record at a time as a String or
 * through streams that begin with a header written by storeHeader.
 */
package com.elrorio.inet.mft;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface RecordFormat {

    String CHARSET = "UTF-8";

    String EOL = "\r\n";
    /**
     * Byte form of EOL: 13 and 10 are the codes of CR and LF, so stream code can write the
     * separator without encoding it.
     */
    byte[] EOL_BYTES = {13, 10};

    void storeHeader(OutputStream os) throws IOException;

    String restoreHeader(InputStream is) throws IOException;

    void store(LogRecord record, OutputStream os) throws IOException;

    LogRecord restore(InputStream is) throws IOException, ParseException;

    String format(LogRecord record);

    LogRecord parse(String string) throws ParseException;

}
