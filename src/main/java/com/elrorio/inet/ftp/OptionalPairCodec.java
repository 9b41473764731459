/*
 * Converts a RenameCommand to and from its wire form: a verb, an optional source path and a target
 * path, each written through CommandIo with TEXTS[0] as the delimiter. getReplyClass ties the
 * codec to RenameCommand, and isMultiline marks it as a single-line form. read returns null when
 * the first token is not this codec's verb, so the input is not turned into a RenameCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class OptionalPairCodec implements ReplyCodec {

    /**
     * Prefix that write puts in front of the source path and that read tests with startsWith.
     */
    private static final String emptyText = "";
    private static final String[] TEXTS = {decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};

    public String getName() {
        return TEXTS[1];
    }

    public Class getReplyClass() {
        return RenameCommand.class;
    }

    public String getCommand() {
        return TEXTS[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply baseReply, OutputStream outputStream) throws IOException {
        RenameCommand command = (RenameCommand) baseReply;

        // The verb and the path tokens are written with different final flags (false for the verb,
        // true for the paths).
        CommandIo.writeToken(getName(), TEXTS[0], false, false, outputStream);
        String from = command.getFromPath();
        // The source path token is written only when StringTools.isValidString accepts it;
        // otherwise only the verb and the target follow.
        if (StringTools.isValidString(from)) {
            CommandIo.writeToken(emptyText + from, TEXTS[0], false, true, outputStream);
        }
        CommandIo.writeToken(command.getToPath(), TEXTS[0], false, true, outputStream);
    }

    public BaseReply read(ConnectionContext connectionContext, InputStream inputStream) throws IOException {
        // The verb comparison ignores case, so upper-case and lower-case forms of the name both
        // match.
        String verb = CommandIo.readToken(inputStream, false, TEXTS[0]);

        if (!verb.equalsIgnoreCase(getName())) {
            return null;
        }

        // Up to two further tokens are read. Either one may be null when the input has fewer
        // tokens, which the null checks below handle.
        String scopedPath = CommandIo.readToken(inputStream, TEXTS[0]);
        String scoped = CommandIo.readToken(inputStream, TEXTS[0]);

        // When the first token is present and carries the prefix, it becomes the third constructor
        // argument and the second token, or "" if absent, becomes the second.
        if (scopedPath != null && scopedPath.startsWith(emptyText)) {
            return new RenameCommand(connectionContext, scoped != null ? scoped : "", scopedPath);
        } else {
            // Otherwise the first token, or "" if absent, becomes the second constructor argument
            // and the third is "".
            return new RenameCommand(connectionContext, scopedPath != null ? scopedPath : "", "");
        }
    }

    // Turns an encoded string literal into its key-ready character form.
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Single-character arrays only. Together with decode's index-0 key of 42, the overall
            // XOR is 0x2A ^ 0x51 = 0x7B.
            chars[0] ^= 0x51;
        }
        return chars;
    }

    // Restores an encoded string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] source = chars;
        for (int index = 0; (length = length) > index; index++) {
            char[] target = source;
            int position = index;
            char current = target[position];
            int key;
            // Indices 0 and 1 share key 42, so the first two characters of each group of five use
            // the same key.
            switch (index % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 81;
                    break;
            }
            target[position] = (char) (current ^ key);
        }
        return new String(source).intern();
    }

}
