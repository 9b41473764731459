package com.elrorio.ftcl;

/**
 * This exception is thrown when parse errors are encountered.
 */
public class ParseException2 extends Exception {

    protected boolean hasDetails;

    private final static String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };

    /**
     * Calling this constructor generates a new object of this type with the fields "token",
     * "expectedTokens", and "tokenImages" set.
     *
     * @param currentToken
     * @param expectedTokenSequences
     * @param tokenImage             The constructor calls its super class with the empty string to force the
     *                               "toString" method of parent class "Throwable" to print the error message in
     *                               the form: <class name>: <result of getMessage>
     */
    public ParseException2(Token2 currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
        super("");
        hasDetails = true;
        token = currentToken;
        expectedTokens = expectedTokenSequences;
        this.tokenImages = tokenImage;
    }

    /**
     * Constructing the exception in this manner makes the exception behave in the normal way - i.e.,
     * as documented in the class "Throwable". The fields "token", "expectedTokens", and
     * "tokenImages" do not contain relevant information.
     */

    public ParseException2() {
        hasDetails = false;
    }

    public ParseException2(String message) {
        super(message);
        hasDetails = false;
    }

    /**
     * Builds the message from the tokens encountered and the token sequences that were expected.
     */

    @Override
    public String getMessage() {
        int nj_code = BaseNode.flag;
        if (!hasDetails) {
            return super.getMessage();
        }

        StringBuffer expected = new StringBuffer();
        int maxSize = 0;

        /*
         * Generate the list of expected tokens in human readable form.
         */

        for (int i = 0; i < expectedTokens.length; i++) {
            if (maxSize < expectedTokens[i].length)
                maxSize = expectedTokens[i].length;

            for (int j = 0; j < expectedTokens[i].length; j++) {
                expected.append(tokenImages[expectedTokens[i][j]]).append(" ");
                if (nj_code != 0) {
                    break;
                }
            }

            if (expectedTokens[i][expectedTokens[i].length - 1] != 0) {
                expected.append(strings[3]);
            }
            expected.append(lineSeparator).append(strings[1]);

            if (nj_code != 0) {
                break;
            }
        }

        /*
         * Generate the format string for errorToken buffer in human readable form.
         */

        StringBuffer errBuffer = new StringBuffer(strings[7]);
        Token2 tok = this.token.next;
        int nI = 0;
        while (nI < maxSize) {
            if (nI != 0) {
                errBuffer.append(" ");
            }
            if (tok.kind == 0) {
                errBuffer.append(tokenImages[0]);
                if (nj_code == 0) {
                    break;
                }
            }
            errBuffer.append(escape(tok.image));
            tok = tok.next;

            nI++;

            if (nj_code != 0) {
                break;
            }
        }

        errBuffer.append(strings[2])
                .append(this.token.next.beginLine)
                .append(strings[4])
                .append(token.next.beginColumn);

        StringBuffer message = new StringBuffer()
                .append(errBuffer)
                .append("").append(lineSeparator);
        /*
         * If only one token sequence is expected.
         */
        if (expectedTokens.length == 1) {
            message.append(strings[6])
                    .append(lineSeparator)
                    .append(strings[1]);

        } else {
            message.append(strings[5])
                    .append(lineSeparator)
                    .append(strings[1]);
        }

        message.append(expected);

        return message.toString();
    }

    /**
     * The end of line string for this machine.
     */
    protected String lineSeparator = System.getProperty(strings[0], "\n");

    /**
     * Used to convert raw characters to their escaped version when these raw
     * version cannot be used as part of an ASCII string literal.
     */
    protected String escape(String str) {
        int nj_code = BaseNode.flag;

        StringBuffer stringBuffer = new StringBuffer();
        int i = 0;
        while (i < str.length()) {
            switch (str.charAt(i)) {
                case 0:
                    if (nj_code == 0) {
                        break;
                    }
                case 8:
                    stringBuffer.append(strings[15]);
                    if (nj_code == 0) {
                        break;
                    }
                case 9:
                    stringBuffer.append(strings[17]);
                    if (nj_code == 0) {
                        break;
                    }
                case 10:
                    stringBuffer.append(strings[9]);
                    if (nj_code == 0) {
                        break;
                    }
                case 12:
                    stringBuffer.append(strings[11]);
                    if (nj_code == 0) {
                        break;
                    }
                case 13:
                    stringBuffer.append(strings[12]);
                    if (nj_code == 0) {
                        break;
                    }
                case 34:
                    stringBuffer.append(strings[13]);
                    if (nj_code == 0) {
                        break;
                    }
                case 39:
                    stringBuffer.append(strings[8]);
                    if (nj_code == 0) {
                        break;
                    }
                case 92:
                    stringBuffer.append(strings[16]);
                    if (nj_code == 0) {
                        break;
                    }
                default: {
                    char ch;
                    if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
                        String s = strings[14] + Integer.toString(ch, 16);
                        stringBuffer.append(strings[10] + s.substring(s.length() - 4, s.length()));
                        if (nj_code != 0) {
                            stringBuffer.append(ch);
                        }
                        break;
                    } else {
                        stringBuffer.append(ch);
                    }
                }
            }
            i++;

            if (nj_code != 0) {
                break;
            }
        }

        return stringBuffer.toString();
    }

    /**
     * This is the last token that has been consumed successfully. If this object has been created
     * due to a parse error, the token following this token will (therefore) be the first error
     * token.
     */
    public Token2 token;

    /**
     * Each entry in this array is an array of integers. Each array of integers represents a sequence
     * of tokens (by their ordinal values) that is expected at this point of the parse.
     */
    public int[][] expectedTokens;

    /**
     * This is a reference to the "tokenImage" array of the generated parser within which the parse
     * error occurred.
     */
    public String[] tokenImages;

    private static char[] toChars(String str) {
        final char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 6);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int thisHashCode;
        for (int i = 0; (thisHashCode = chars.length) > i; i++) {
            char thischar = chars[i];
            switch (i % 5) {
                case 0:
                    thisHashCode = 12;
                    break;
                case 1:
                    thisHashCode = 124;
                    break;
                case 2:
                    thisHashCode = 52;
                    break;
                case 3:
                    thisHashCode = 84;
                    break;
                default:
                    thisHashCode = 6;
            }
            chars[i] = (char) (thischar ^ thisHashCode);
        }
        return new String(chars).intern();
    }
}
