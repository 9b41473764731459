package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Parses Unix style ("ls -l") listings: permissions, links, owner, group, size, date and name.
 */
public class UnixParser implements FtpFileParser {

    /**
     * Lines that are not entries are skipped, so the result may be empty. The reader is read to
     * its end but never closed here.
     */
    public Enumeration parse(BufferedReader in) throws IOException {
        Vector files = new Vector();
        String line;
        while ((line = in.readLine()) != null) {
            FtpFile file = parseLine(line);
            if (file != null) {
                files.addElement(file);
            }
        }
        return files.elements();
    }

    private FtpFile parseLine(String line) {
        StringTokenizer st = new StringTokenizer(line);
        // "total n" lines and short lines hold no entry
        if (st.countTokens() < 8) {
            return null;
        }
        String permission = st.nextToken();
        char type = permission.charAt(0);
        // Only these type chars start an entry: file, directory, link, character device, block
        // device, pipe and socket.
        if ("-dlcbps".indexOf(type) < 0) {
            return null;
        }
        FtpFile file = new FtpFile("", line, this);
        file.setPermission(permission);
        file.setDirectory(type == 'd');
        file.setLink(type == 'l');
        // A non-numeric link count is ignored, but its token is still consumed, so the later
        // fields keep their places.
        try {
            file.setLinks(Integer.parseInt(st.nextToken()));
        } catch (NumberFormatException e) {
            // no link count
        }
        // a listing without the group column has the size where the group stands
        String owner = st.nextToken();
        String group = st.nextToken();
        String size = st.nextToken();
        // 8 counts permission, links, owner, group, size, month, day and the time-or-year column.
        int fieldsBeforeName = 8;
        // A non-numeric size with a numeric group means there is no group column. Group then holds
        // the size and size holds the month, so the name follows the 7th field.
        if (!isNumber(size) && isNumber(group)) {
            fieldsBeforeName = 7;
            file.setFilesize(group);
            file.setDate(size + " " + st.nextToken());
        } else {
            file.setGroup(group);
            file.setFilesize(size);
            file.setDate(st.nextToken() + " " + st.nextToken());
        }
        file.setOwner(owner);
        // An entry needs the time-or-year column, and without it the line is dropped.
        if (!st.hasMoreTokens()) {
            return null;
        }
        file.setTime(st.nextToken());
        // The name is cut from the raw line rather than tokenized, so runs of spaces inside it are
        // kept.
        int nameStart = nameOffset(line, fieldsBeforeName);
        if (nameStart < 0) {
            return null;
        }
        String name = line.substring(nameStart);
        if (file.isLink()) {
            // The first " -> " splits name from target, so a link whose own name holds " -> " is
            // split there.
            int arrow = name.indexOf(" -> ");
            if (arrow >= 0) {
                file.setLinkTarget(name.substring(arrow + 4));
                name = name.substring(0, arrow);
            }
        }
        file.setFilename(name);
        return file;
    }

    // the name starts after the single space that follows the time (or year) column
    private static int nameOffset(String line, int fieldsBeforeName) {
        int pos = 0;
        // Spaces come back as tokens, so pos tracks the exact offset. The +1 skips the one space
        // after the last field, and -1 means too few fields.
        StringTokenizer st = new StringTokenizer(line, " ", true);
        int count = 0;
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            pos += token.length();
            if (!token.equals(" ") && ++count == fieldsBeforeName) {
                return pos + 1 <= line.length() ? pos + 1 : -1;
            }
        }
        return -1;
    }

    /**
     * True only for a non-empty string of digits. Character.isDigit also accepts non-ASCII digits.
     */
    private static boolean isNumber(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return s.length() > 0;
    }

    public Date getDateTime(FtpFile file, TimeZone timeZone, Locale locale) throws ParseException {
        String time = file.getTime();
        // No colon means the column holds a year. A colon means HH:mm, and the year is missing.
        boolean hasYear = time.indexOf(':') < 0;
        // Defaults to Locale.US so English month names parse whatever the system locale is.
        SimpleDateFormat format = new SimpleDateFormat(hasYear ? "MMM d yyyy" : "MMM d yyyy HH:mm",
                locale != null ? locale : Locale.US);
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        if (hasYear) {
            return format.parse(file.getDate() + " " + time);
        }
        // a recent entry gives no year: it is this year's, or last year's if that is in the future
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        Date date = format.parse(file.getDate() + " " + year + " " + time);
        // Up to one day ahead still counts as this year. For example, "Dec 31 23:00" read on Jan 1
        // lands far in the future and moves to last year.
        if (date.getTime() > now.getTimeInMillis() + 24L * 3600 * 1000) {
            date = format.parse(file.getDate() + " " + (year - 1) + " " + time);
        }
        return date;
    }

    public Date getDateTime(FtpFile file) throws ParseException {
        return getDateTime(file, null, null);
    }

    /**
     * Expects "month day [time-or-year]". A missing third token becomes 00:00, which takes the
     * current-year rule, and fewer than two tokens throws NoSuchElementException.
     */
    public Date getFileDate(String date) throws ParseException {
        StringTokenizer st = new StringTokenizer(date);
        FtpFile file = new FtpFile("", date, this);
        file.setDate(st.nextToken() + " " + st.nextToken());
        file.setTime(st.hasMoreTokens() ? st.nextToken() : "00:00");
        return getDateTime(file);
    }
}
