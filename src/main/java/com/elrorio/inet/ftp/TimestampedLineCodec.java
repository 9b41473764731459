/*
 * Reads and writes PathDateEntry replies as a name token, an optional date token and a path token.
 * read takes the token after the name as a candidate date and the rest as the path. If there is no
 * rest, the lone token becomes the path with no date. Otherwise two date patterns are tried in
 * turn, and if neither parses, the token is joined back in front of the path. Five table strings
 * serve as the separator, the name, the command and the two date patterns.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimestampedLineCodec implements ReplyCodec {
    private static final String[] strings;

    static {
        {
            strings = new String[]{(unscrambleString(scrambleChars(""))),(unscrambleString(scrambleChars(""))),(unscrambleString(scrambleChars(""))),(unscrambleString(scrambleChars(""))),(unscrambleString(scrambleChars(""))) };
        }
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public Class getReplyClass() {
        return PathDateEntry.class;
    }

    @Override
    public String getCommand() {
        return strings[2];
    }

    @Override
    public boolean isMultiline() {
        return true;
    }

    @Override
    public void write(BaseReply reply, OutputStream out) throws IOException {
        PathDateEntry command = (PathDateEntry)reply;
        CommandIo.writeToken(getName(), strings[0],false,false, out);
        String date = command.formatDate();
        // When formatDate yields null, the date token is left out and only the name and the path
        // are written.
        if (date != null) {
            CommandIo.writeToken(date, strings[0],false,true, out);
        }
        CommandIo.writeToken(command.getPath(), strings[0],false,true, out);
    }

	@Override
    public BaseReply read(ConnectionContext context, InputStream in) throws IOException {
        if (!(CommandIo.readToken(in, false, strings[0]).equalsIgnoreCase(getName()))) {
            return null;
        }
        String dateString = CommandIo.readToken(in, false, strings[0]);
        String file = CommandIo.readToken(in, true, strings[0]);

        // With only one token after the name, that token is taken as the path, so a date-like lone
        // token is never parsed as a date.
        if (file == null) {
            return new PathDateEntry(context, dateString, null);
        }

        if (dateString != null) {
            // A null result means neither pattern fits: tokens "notes" and "a.txt" then give the
            // path "notes a.txt" and no date.
            Date time = parseDate(dateString);
            // When the first token is not a date it belongs to the path
            return new PathDateEntry(context, time != null ? file : dateString + ' ' + file, time);
        }
        // Reached only when the first token is null but a path token was still read.
        throw new IllegalArgumentException();
    }

    /**
     * Returns the first successful parse of the two patterns, or null when both fail. A new
     * SimpleDateFormat is built for each attempt, so no formatter state is shared between calls.
     * DateFormat.parse(String) accepts a valid date prefix and ignores any trailing text.
     */
    private Date parseDate(String s) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(strings[3]);
            return dateFormat.parse(s);
        } catch (ParseException e) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(strings[4]);
                return dateFormat.parse(s);
            } catch (ParseException e1) {
                return null;
            }
        }
    }

    private static char[] scrambleChars(final String x) {
        char[] chars = x.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x0027);
        }
        return chars;
    }

    private static String unscrambleString(final char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x0032 : (i % 5 == 1 ? 0x007c : (i % 5 == 2 ? 0x0026 : (i % 5 == 3 ? 0x0015 : 0x0027)))));
        }
        return new String(chars).intern();
    }
}
