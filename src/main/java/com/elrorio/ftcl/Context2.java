package com.elrorio.ftcl;

import java.io.IOException;
import java.io.InputStream;

/**
 * The FTCL parser: reads a script and builds its tree, a script node whose children are the
 * commands. A command is a word followed by its arguments up to the end of the line; an argument
 * is a word, a string in double quotes or a variable ($name).
 */
public class Context2 {

    public static final int EOF = 0;
    public static final int EOL = 1;
    public static final int WORD = 2;
    public static final int QUOTED = 3;
    public static final int VARIABLE = 4;

    public static final String[] tokenImage = {"<EOF>", "<EOL>", "<WORD>", "<QUOTED>", "<VARIABLE>"};

    private final CharStream stream;
    private final NodeStack nodes = new NodeStack();
    private Token2 token;

    public Context2(InputStream in) {
        stream = new CharStream(in);
        // The parser starts from an empty EOL token, so peek() has a token to link the first read
        // onto, and the script begins as if after a line end.
        token = new Token2(EOL, "");
    }

    /**
     * Parses the whole script.
     *
     * @return the script node
     */
    public BaseNode parse() throws ParseException2 {
        BaseNode script = new BaseNode(this, NodeNames.SCRIPT);
        // Clears nodes left on the stack by an earlier parse.
        nodes.reset();
        nodes.open(script);
        // Blank lines are skipped, and any other token must start a command.
        while (peek().kind != EOF) {
            if (peek().kind == EOL) {
                next();
            } else {
                command();
            }
        }
        nodes.reduce(script, true);
        return (BaseNode) nodes.getRoot();
    }

    private void command() throws ParseException2 {
        Token2 name = next();
        if (name.kind != WORD) {
            throw error(new int[][]{{WORD}});
        }
        CommandNode command = new CommandNode(this, name);
        nodes.open(command);
        // Arguments run up to the next EOL or EOF. A command with no arguments has no children.
        while (peek().kind == WORD || peek().kind == QUOTED || peek().kind == VARIABLE) {
            nodes.push(new ArgumentNode(this, next()));
        }
        nodes.reduce(command, true);
    }

    private ParseException2 error(int[][] expected) {
        // ParseException2 gets an empty EOL token whose next is the token that failed.
        Token2 before = new Token2(EOL, "");
        before.next = token;
        return new ParseException2(before, expected, tokenImage);
    }

    private Token2 peek() {
        // Tokens are read lazily and linked through next. Repeated peeks return the same token,
        // never reading more than one ahead.
        if (token.next == null) {
            token.next = read();
        }
        return token.next;
    }

    private Token2 next() {
        token = peek();
        return token;
    }

    /** Reads the next token from the stream; blanks between tokens are skipped. */
    private Token2 read() {
        char c;
        try {
            do {
                // Spaces, tabs and carriage returns are skipped, so CRLF line ends give one EOL
                // each. End of stream here yields EOF.
                c = stream.beginToken();
            } while (c == ' ' || c == '\t' || c == '\r');
        } catch (IOException eof) {
            return token(EOF);
        }
        // The first character decides the kind: newline, double quote, dollar sign, or else a
        // word.
        int kind = c == '\n' ? EOL : c == '"' ? QUOTED : c == '$' ? VARIABLE : WORD;
        try {
            if (kind == QUOTED) {
                // A quoted string must close on its own line, and both quotes stay in the image.
                do {
                    c = stream.readChar();
                    if (c == '\n') {
                        throw new FormatError(false, FormatError.TYPE_A, stream.getEndLine(), stream.getEndColumn(),
                                stream.getImage(), c, stream.bufferPos);
                    }
                } while (c != '"');
            } else if (kind != EOL) {
                // Words and variables end at whitespace or a double quote. backup(1) returns that
                // character to start the next token, so abc"x" reads as WORD abc then QUOTED "x".
                do {
                    c = stream.readChar();
                } while (!Character.isWhitespace(c) && c != '"');
                stream.backup(1);
            }
        } catch (IOException eof) {
            if (kind == QUOTED) {
                throw new FormatError(true, FormatError.TYPE_A, stream.getEndLine(), stream.getEndColumn(),
                        stream.getImage(), '"', stream.bufferPos);
            }
        }
        return token(kind);
    }

    private Token2 token(int kind) {
        // EOF has an empty image because no characters were read.
        Token2 t = new Token2(kind, kind == EOF ? "" : stream.getImage());
        t.beginLine = stream.getBeginLine();
        t.beginColumn = stream.getBeginColumn();
        t.endLine = stream.getEndLine();
        t.endColumn = stream.getEndColumn();
        return t;
    }
}
