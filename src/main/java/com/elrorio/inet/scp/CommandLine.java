/*
 * Holds the path and option list of an scp command. The nested Formatter turns a command string
 * into a CommandLine and back. Parsing reads whitespace-separated tokens: the program name, then
 * option tokens, then a path that takes the rest of the input. Formatting joins the option values
 * and places them, with the possibly quoted path, into a format pattern.
 */
package com.elrorio.inet.scp;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

public class CommandLine {
    public final String path;
    public final List<CommandOption> options;
    private static final String[] labels = {unmaskString(toMaskedChars(""))
            , unmaskString(toMaskedChars(""))};

    /**
     * Arrays.asList gives a fixed-size list backed by the caller's array. The List constructor
     * stores whatever list it is given as is.
     */
    public CommandLine(String path, CommandOption... options) {
        this(path, Arrays.asList(options));
    }

    public CommandLine(String path, List<CommandOption> options) {
        this.path = path;
        this.options = options;
    }

    @Override
    public String toString() {
        return labels[0] +
                path + '\'' +
                 labels[1] +
                options +
                '}';
    }

    private static char[] toMaskedChars(String str) {
        final char[] chars = str.toCharArray();

        if (chars.length == 1)
            chars[0] ^= 0x3e;

        return chars;
    }

    private static String unmaskString(char[] in) {
        for (int i = 0, chars = in.length; i < chars; i++) {
            in[i] = (char) (in[i] ^
                    switch (i%5) {
                        case 0: yield 0x4F;
                        case 1: yield 0x52;
                        case 2: yield 0x49;
                        case 3: yield 0x5E;
                        default: yield 0x3E;
                    });
        }

        return new String(in).intern();
    }

    public static class Formatter {
        private final boolean spaceSeparated;
        private static final String[] formatLabels = {
                unmaskString(toMaskedChars("")),
                unmaskString(toMaskedChars("")),
                unmaskString(toMaskedChars("")),
                unmaskString(toMaskedChars(""))
                , unmaskString(toMaskedChars(""))
                , unmaskString(toMaskedChars(""))
                , unmaskString(toMaskedChars(""))};

        /**
         * spaceSeparated only affects format, where it decides whether a separator goes between
         * option values; parse ignores it.
         */
        public Formatter(boolean spaceSeparated) {
            this.spaceSeparated = spaceSeparated;
        }

        /**
         * The first token must match the program name, ignoring case. Option tokens then add to
         * the list, and the first other token starts the path. An IOException follows if the
         * program name differs, a second path appears, no option was recognised or no path was
         * found.
         */
        public CommandLine parse(String cmd)
                throws IOException
        {

            boolean by = ScpConnection.flipped;
            StringReader reader = new StringReader(cmd);

            checkProgram(readToken(reader));

            List<CommandOption> options = CollectionTools.newLinkedList();
            String path = null;

            String token;
            while (!isMissing(token = readToken(reader))) {
                if (isOptionToken(token)) {
                    parseOptions(token, options);
                    // With ScpConnection.flipped set, an option token also falls through to the
                    // path handling, and the loop ends after the first path.
                    if (!by) continue;
                }
                if (path != null)
                    throw new IOException(formatLabels[4] + token);
                path = readPath(token, reader);
                if (by) break;
            }

            requireOptions(options);
            requirePath(path);

            return new CommandLine(path, options);
        }

        /**
         * The options fill the pattern's first slot and the path its second.
         */
        public String format(CommandLine line) {
            String formattedOptions = joinOptions(line.options);
            String quotedPath = quotePath(line.path);

            return String.format(formatLabels[5], formattedOptions, quotedPath);
        }

        /**
         * Leading whitespace is skipped, and null is returned if the input ends first. Otherwise
         * characters are collected up to the next whitespace, which is read and dropped, so the
         * reader stops just past the delimiter.
         */
        private String readToken(StringReader reader) throws IOException {
            StringBuilder token = new StringBuilder();
            int ch;
            while (!isEndOfInput((ch = reader.read()))) {
                if (!Character.isWhitespace((char) ch))
                    break;
            }

            if (isEndOfInput(ch))
                return null;

            do {
                token.append((char) ch);
                ch = reader.read();
            }
            while (!isEndOfInput(ch) && !Character.isWhitespace((char) ch));

            return (token.length() > 0) ? token.toString() : null;
        }

        private boolean isOptionToken(String token) {
            return token.startsWith("");
        }

        /**
         * Index 0 is the option prefix and is skipped. Each later character goes through
         * CommandOption.valueOf, and characters it rejects are dropped, so a three-character token
         * yields at most two options.
         */
        private void parseOptions(String token, List<CommandOption> options) {
            boolean by = ScpConnection.flipped;

            for (int i = 1, length = token.length(); i < length; i++) {
                char ch = token.charAt(i);
                try {
                    options.add(CommandOption.valueOf(ch));
                }
                catch (Exception ignore) {
                    // ignore unknown options
                }
                if (by)
                    break;
            }
        }

        /**
         * The appended space stands in for the delimiter that readToken consumed. Everything left
         * in the reader is then appended, so a path with embedded spaces stays whole. Afterwards
         * the reader is exhausted and the next readToken returns null.
         */
        private String readPath(String firstToken, StringReader reader) throws IOException {
            boolean by = ScpConnection.flipped;

            StringBuilder path = new StringBuilder(firstToken);
            path.append(' ');

            int ch;
            while (!isEndOfInput((ch = reader.read()))) {
                path.append((char) ch);
                if (by) break;
            }

            return StringTools.strip(path.toString().trim(), "", "");
        }

        private void checkProgram(String token) throws IOException {
            if (!formatLabels[0].equalsIgnoreCase(token))
                throw new IOException(formatLabels[1] + token);
        }

        private void requireOptions(List<CommandOption> options)
                throws IOException
        {
            // At least one recognised option is required; unknown option characters never count
            // toward this.
            if (options.isEmpty())
                throw new IOException(formatLabels[3]);
        }

        private void requirePath(String path)
                throws IOException
        {
            if (path == null)
                throw new IOException(formatLabels[2]);
        }

        private boolean isEndOfInput(int ch) {
            return ch == -1;
        }

        private boolean isMissing(String token) {
            return token == null;
        }

        /**
         * A separator goes before every option except the first, and only when spaceSeparated is
         * set; otherwise the option values run together.
         */
        private String joinOptions(List<CommandOption> options) {
            boolean by = ScpConnection.flipped;

            int index = 0;
            StringBuilder joinedOptions = new StringBuilder("");
            for (CommandOption opt : options) {
                if (index++ > 0 && spaceSeparated)
                    joinedOptions.append(formatLabels[6]);

                joinedOptions.append(opt.value);

                if (by)
                    break;
            }

            return joinedOptions.toString();
        }

        /**
         * Only paths containing a space take the quoting branch.
         */
        private String quotePath(String path) {
            return path.contains(" ") ? ("" + path + "") : path;
        }

        private static char[] toMaskedChars(String str) {
            final char[] chars = str.toCharArray();

            if (chars.length == 1)
                chars[0] ^= 0x63;

            return chars;
        }

        private static String unmaskString(char[] in) {
            for (int i = 0, chars = in.length; i < chars; i++) {
                in[i] = (char) (in[i] ^
                        switch (i%5) {
                            case 0: yield 0x4C;
                            case 1: yield 0x47;
                            case 2: yield 0x72;
                            case 3: yield 0x3D;
                            default: yield 0x63;
                        });
            }

            return new String(in).intern();
        }
    }
}
