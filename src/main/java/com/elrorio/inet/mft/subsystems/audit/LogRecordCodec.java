/*
 * Turns a LogRecord into one text line and back again. write fills a format string with the date
 * and eleven escaped or optional fields and encodes it with a fixed charset. read pulls bytes up
 * to CRLF, trims them, skips lines isContentLine rejects, splits the rest on spaces with
 * double-quote quoting, and refills a new LogRecord from thirteen positional fields. The format
 * string, date pattern, charset and helper strings are decoded once in the static block before any
 * call can use them.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataCodec;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

public class LogRecordCodec implements DataCodec<LogRecord>
{
    /**
     * Terminator that readRawLine searches for; each record ends at the first CRLF.
     */
    private final byte[] lineTerminator = new byte[] { '\r', '\n' };

    private static final String writeFormat;
    private static final String datePattern;
    private static final String separator = " ";
    private static final char space = ' ';
    private static final String blank = "";
    private static final String none = "";
    private static final String charset;
    private static final String[] strings;

    static
    {
        writeFormat = decodeString(encodeChars(""));
        charset = decodeString(encodeChars(""));
        datePattern = decodeString(encodeChars(""));

        strings = new String[]
        {
            /* [0]  */  decodeString(encodeChars("")),
            /* [1]  */  decodeString(encodeChars("")),
            /* [2]  */  decodeString(encodeChars("")),
        };
    }

    public void write(LogRecord record, OutputStream stream)
        throws IOException
    {
        // A new SimpleDateFormat is built per call, because that class keeps mutable state and
        // must not be shared across threads without locking.
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
        stream.write(String.format(writeFormat,
            dateFormat.format(record.getDate()),
            escapeField(record.getClientIP()),
            record.clientPortSet() ? Integer.toString(record.getClientPort()) : none,
            escapeField(record.getServerIP()),
            record.serverPortSet() ? Integer.toString(record.getServerPort()) : none,
            escapeField(record.getUsername()),
            escapeField(record.getClientRequest()),
            escapeField(record.getClientMessage()),
            escapeField(record.getServerStatus()),
            escapeField(record.getServerMessage()),
            record.inboundBytesSet() ? Long.toString(record.getInboundBytes()) : none,
            record.outboundBytesSet() ? Long.toString(record.getOutboundBytes()) : none
        ).getBytes(charset));
    }

    /**
     * Any failure, including number and date parse errors or too few fields, goes to
     * IOTools.ioException and what it returns is thrown.
     */
    public LogRecord read(InputStream stream)
        throws IOException
    {
        try
        {
            return parseRecord(readNonBlankLine(stream));
        }
        catch(Exception ex)
        {
            throw IOTools.ioException(ex);
        }
    }

    private String escapeField(String string)
    {
        // Values that StringTools.isValidString rejects are written as none.
        if (!StringTools.isValidString(string))
        {
            return none;
        }

        // CR and LF are each replaced with the separator, so one value can never break a record
        // across lines.
        String escaped = string.replaceAll(blank, none).replaceAll(strings[0], separator).replaceAll("\r", separator).replaceAll("\n", separator);
        // Values containing a space are passed through the strings[1] format; other values are
        // written as they stand.
        return escaped.indexOf(space) == -1 ? escaped : String.format(strings[1], escaped);
    }

    private String readNonBlankLine(InputStream stream)
        throws IOException
    {
        // Loops until a trimmed line passes isContentLine; end of input surfaces as the
        // EOFException from readRawLine.
        String line;
        while (true)
        {
            line = readRawLine(stream).trim();
            if (isContentLine(line))
            {
                break;
            }
        }

        return line;
    }

    private LogRecord parseRecord(String string)
        throws Exception
    {
        // Char 34 is the double quote, used as both the opening and closing quote mark, so quoted
        // values stay in one field.
        String[] fields = StringTools.splitQuoted(string, separator, (char) 34, (char) 34, false);
        LogRecord record = new LogRecord();
        // The date spans fields 0 and 1; they are joined through strings[2] and parsed with the
        // same pattern write uses.
        record.setDate((new SimpleDateFormat(datePattern)).parse(String.format(strings[2], fields[0], fields[1])));

        // Each later field is optional: an empty value leaves the setter uncalled. Ports and byte
        // counts go through parseInt and parseLong, so malformed digits throw and read wraps the
        // error.
        if (!isEmpty(fields[2]))
        {
            record.setClientIP(fields[2]);
        }

        if (!isEmpty(fields[3]))
        {
            record.setClientPort(Integer.parseInt(fields[3]));
        }

        if (!isEmpty(fields[4]))
        {
            record.setServerIP(fields[4]);
        }

        if (!isEmpty(fields[5]))
        {
            record.setServerPort(Integer.parseInt(fields[5]));
        }

        if (!isEmpty(fields[6]))
        {
            record.setUsername(fields[6]);
        }

        if (!isEmpty(fields[7]))
        {
            record.setClientRequest(fields[7]);
        }

        if (!isEmpty(fields[8]))
        {
            record.setClientMessage(fields[8]);
        }

        if (!isEmpty(fields[9]))
        {
            record.setServerStatus(fields[9]);
        }

        if (!isEmpty(fields[10]))
        {
            record.setServerMessage(fields[10]);
        }

        if (!isEmpty(fields[11]))
        {
            record.setInboundBytes(Long.parseLong(fields[11]));
        }

        if (!isEmpty(fields[12]))
        {
            record.setOutboundBytes(Long.parseLong(fields[12]));
        }

        return record;
    }

    private String readRawLine(InputStream stream)
        throws IOException
    {
        // A null result becomes EOFException, which readRecords in the store catches to end an
        // export early.
        byte[] raw = IOTools.readSequence(stream, lineTerminator, false);
        if (raw == null)
        {
            throw new EOFException();
        }

        // Bytes are decoded with the same charset write encodes with, so a line round-trips.
        return new String(raw, charset);
    }

    private boolean isContentLine(String line)
    {
        return line.length() > 0 && !line.startsWith(none);
    }

    private boolean isEmpty(String string)
    {
        // Uses equals rather than length, matching the none marker write emits.
        return string.equals(none);
    }

    /**
     * Only a one-character input is changed, by XOR with a fixed char; longer inputs pass through
     * unchanged.
     */
    private static char[] encodeChars(String strings)
    {
        char[] chars = strings.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= ')';
        }

        return chars;
    }

    /**
     * XORs each char in place with getKey of its index, then interns the result.
     */
    private static String decodeString(char[] chars)
    {
        for (int count = chars.length, ix = 0; count > ix; ix++)
        {
            chars[ix] ^= getKey(ix);
        }

        return new String(chars).intern();
    }

    /**
     * Keys cycle every five positions; index 4 falls through to the final return.
     */
    private static int getKey(int ix)
    {
        switch(ix%5)
        {
            case 0:
            {
                return '\032';
            }
            case 1:
            {
                return '+';
            }
            case 2:
            {
                return '1';
            }
            case 3:
            {
                return 'D';
            }
        }

        return ')';
    }
}
