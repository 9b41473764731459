/*
 * Reads a directory listing line by line into FtpFile objects and parses their dates. If the first
 * line is non-empty and does not start with a digit, the whole listing is handed to a new
 * UnixParser. That parser is kept in a field, so later getDateTime and getFileDate calls delegate
 * to it. As a result, how dates are parsed depends on what the last parse call saw. Otherwise each
 * line is split into date, time, a size or directory marker, and a name that runs to the end of
 * the line.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class NTParser implements FtpFileParser {

    /**
     * Stays null until parse delegates a listing; from then on every date method on this instance
     * delegates to it.
     */
    private UnixParser unixParser = null;

    private static final String[] formats = {
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
    };

    public Enumeration parse(BufferedReader in) throws IOException {

        Vector v = new Vector();
        String fdata;

        // Only the first line decides between delegating to UnixParser and parsing here. An empty
        // first line falls through to parseLine, which skips it.
        if ((fdata = in.readLine()) != null) {

            // a listing not starting with a digit is handed to the Unix parser
            if (fdata.length() > 0 && !Character.isDigit((fdata.charAt(0)))) {

                StringBuffer sb = new StringBuffer();
                sb.append(fdata);
                // Lines are rejoined with this separator because readLine removed the line endings
                // the Unix parser reads by.
                sb.append(formats[4]);

                while ((fdata = in.readLine()) != null) {
                    sb.append(fdata);
                    sb.append(formats[4]);
                }

                StringReader sr = new StringReader(sb.toString());
                unixParser = new UnixParser();
                // The lines already consumed are replayed from the buffer, so the Unix parser sees
                // the listing from its first line.
                return unixParser.parse(new BufferedReader(sr));
            }

            FtpFile fi = parseLine(fdata);
            if (fi != null) {
                v.addElement(fi);
            }
        }

        // Lines that parseLine rejects are left out, so the result can have fewer entries than the
        // listing has lines.
        while ((fdata = in.readLine()) != null) {
            FtpFile fi = parseLine(fdata);
            if (fi != null) {
                v.addElement(fi);
            }
        }
        return v.elements();
    }

    /**
     * Date and time are joined with one space and parsed with a single pattern. Locale falls back
     * to US and the time zone is only set when given, so otherwise the formatter keeps its
     * default.
     */
    public Date getDateTime(FtpFile file, TimeZone timeZone, Locale locale) throws ParseException {
        if (unixParser != null) {
            return unixParser.getDateTime(file, timeZone, locale);
        }

        SimpleDateFormat dateFormat = null;

        if (locale != null) {
            dateFormat = new SimpleDateFormat(formats[0], locale);
        } else {
            dateFormat = new SimpleDateFormat(formats[0], Locale.US);
        }

        if (timeZone != null) {
            dateFormat.setTimeZone(timeZone);
        }

        // A ParseException here propagates to the caller; no other pattern is tried.
        return dateFormat.parse(file.getDate() + " " + file.getTime());
    }

    public Date getDateTime(FtpFile file) throws ParseException {
        return getDateTime(file, null, null);
    }

    private FtpFile parseLine(String line) {

        StringTokenizer st = new StringTokenizer(line);
        // Lines with fewer than three tokens, such as blank or summary lines, return null and are
        // skipped by parse.
        if (st.countTokens() < 3) {
            return null;
        }
        FtpFile file = new FtpFile("", line, this);

        String temp = st.nextToken();
        file.setDate(temp);

        temp = st.nextToken();
        file.setTime(temp);

        temp = st.nextToken();

        // If the third token matches the directory marker, ignoring case, the entry is a directory
        // and no size is set; otherwise that token is stored as the size.
        if (temp.equalsIgnoreCase(formats[3])) {
            file.setDirectory(true);
        } else {
            file.setFilesize(temp);
        }

        // The name is cut from the raw line instead of taken as a token, so spaces inside the name
        // are kept.
        file.setFilename(extractName(line));

        return file;
    }

    private String extractName(String ds) {
        int index = nameOffset(ds);
        return ds.substring(index);
    }

    // position where the fourth whitespace-separated token (the name) starts
    private int nameOffset(String ds) {
        // Each space counts as one character. For example, "01-02-20 10:00AM 123 My File.txt" adds
        // 8+1+7+1+3+1 and stops at "My", giving 21, so the name is "My File.txt".
        int index = 0;
        StringTokenizer st = new StringTokenizer(ds, " ", true);
        int tokenCount = 0;
        while (st.hasMoreElements()) {
            String token = st.nextToken();

            if (token.equals(" ")) {
                index++;
            } else {
                tokenCount++;

                if (tokenCount == 4) {
                    break;
                }

                index += token.length();
            }
        }
        return index;
    }

    /**
     * Tries formats[1] first, then formats[2].
     */
    public Date getFileDate(String ds) throws ParseException {
        if (unixParser != null) {
            return unixParser.getFileDate(ds);
        }

        Date d = null;
        try {

            d = new SimpleDateFormat(formats[1]).parse(ds);

        } catch (ParseException pe) {

            // If the second pattern also fails, its ParseException propagates to the caller.
            d = new SimpleDateFormat(formats[2]).parse(ds);
        }

        return d;
    }

    private static char[] toMaskedChars(String s) {
        char[] masked = s.toCharArray();
        if (masked.length == 1) {
            masked[0] ^= 0x6e;
        }
        return masked;
    }

    /**
     * XORs each character with a key taken from a five-value cycle based on its position, then
     * interns the result.
     */
    private static String unmask(final char[] masked) {
        char[] chars = masked;
        for (int i = 0, length = chars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
