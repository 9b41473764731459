/*
 * Carries a PayloadEvent as three tokens: the name, the date as rendered by
 * PayloadEvent.formatDate, and the text. read checks the name ignoring case and returns null on a
 * mismatch, then reads the date token with the flag false and the text token with it true. It
 * parses the date against strings[1] and then strings[2], which are this codec's own patterns, so
 * they must accept what formatDate produces for a written event to read back.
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

public final class TimestampedMessageCodec implements ReplyCodec {

    private static final String[] strings;
    static {
        strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        };
    }

    public String getName() {
        return strings[3];
    }

    public Class getReplyClass() {
        return PayloadEvent.class;
    }

    public String getCommand() {
        return strings[4];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(BaseReply reply, OutputStream out) throws IOException {
        // Unchecked cast: any other reply class throws ClassCastException.
        PayloadEvent event = (PayloadEvent)reply;

        CommandIo.writeToken(getName(), strings[0], false, false, out);
        CommandIo.writeToken(event.formatDate(), strings[0], false, true, out);
        CommandIo.writeToken(event.getText(), strings[0], false, true, out);
    }

    public BaseReply read(ConnectionContext context, InputStream in) throws IOException {
        String name = CommandIo.readToken(in, false, strings[0]);
        if (!name.equalsIgnoreCase(getName())) return null;

        Date date = parseDate(CommandIo.readToken(in, false, strings[0]));
        String text = CommandIo.readToken(in, true, strings[0]);

        // A date that neither pattern parsed arrives here as null, and PayloadEvent's
        // Assert.notNull rejects it; no IOException is thrown for it.
        return new PayloadEvent(context, date, text);
    }

    private Date parseDate(String text) throws IOException {
        try {
            // A new SimpleDateFormat is made on each call, so no formatter is shared; the first
            // pattern wins when both could parse.
            return new SimpleDateFormat(strings[1]).parse(text);
        } catch (ParseException ignore) { }
        try {
            return new SimpleDateFormat(strings[2]).parse(text);
        } catch (ParseException ignore) { }
        return null;
    }

    private static char[] decodeChars(String input) {
        char[] result = input.toCharArray();
        // Only a one-character input is changed, by a single XOR.
        if (result.length == 1) result[0] ^= 127;

        return result;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] input) {
        int i, len = input.length;
        // The key is chosen by the index modulo 5, and the result is interned.
        for (i = 0; i < len; i++) {
            int key;
            switch (i % 5) {

                case 0:
                    key = 30;
                    break;

                case 1:
                    key = 13;
                    break;

                case 2:
                    key = 48;
                    break;

                case 3:
                    key = 15;
                    break;

                default:
                    key = 127;
                    break;

            }
            input[i] = (char)(input[i] ^ key);
        }
        return (new String(input)).intern();
    }
}
