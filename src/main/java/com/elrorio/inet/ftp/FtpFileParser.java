package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the lines of a server's directory listing into <code>FtpFile</code> entries.
 */
public interface FtpFileParser {
    /**
     * Reads every line of a listing and returns its entries as <code>FtpFile</code>s.
     */
    Enumeration parse(BufferedReader in) throws IOException;

    /**
     * Returns the date and time of an entry this parser has read.
     */
    Date getDateTime(FtpFile file) throws ParseException;

    /**
     * Returns the date and time of an entry, read in a time zone and locale where the parser uses them.
     */
    default Date getDateTime(FtpFile file, TimeZone timeZone, Locale locale) throws ParseException {
        // Default for parsers with no use for zone or locale. Both arguments are dropped, and the
        // result and exceptions are those of getDateTime(file).
        return getDateTime(file);
    }

    /**
     * Parses a date as this parser's listings write it.
     */
    Date getFileDate(String date) throws ParseException;
}
