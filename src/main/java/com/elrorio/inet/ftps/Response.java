package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class models FTP response.
 */
public final class Response {

    /**
     * Constant to represent group of positive preliminary replies.
     */
    public static final int POSITIVE_PRELIMINARY = 100;
    /**
     * Constant to represent group of positive completion replies.
     */
    public static final int POSITIVE_COMPLETION = 200;
    /**
     * Constant to represent group of positive intermediate replies.
     */
    public static final int POSITIVE_INTERMEDIATE = 300;
    /**
     * Constant to represent group of negative transient replies.
     */
    public static final int NEGATIVE_TRANSIENT = 400;
    /**
     * Constant to represent group of negative permanent replies.
     */
    public static final int NEGATIVE_PERMANENT = 500;

    /**
     * Covers the three-digit code plus the one separator character after it, e.g. "220 " in "220
     * Ready".
     */
    private static final int PREFIX_LENGTH = 4;

    private final int code;
    private final String message;

    /**
     * Reads response from specified BufferedReader.
     * @param in BufferedReader to read response from.
     * @return Response object.
     * @exception java.io.IOException If any I/O error occurs while
     *             reading data.
     * @exception FtpException If unexpected response occurs.
     */
    public static Response readFrom(BufferedReader in) throws IOException,
                                                              FtpException {
        String responseLine = in.readLine();

        // sometimes there's empty line
        if (responseLine != null && responseLine.trim().equals("")) {
            // A blank first line is skipped. Reading continues until a line that is not empty.
            do {
                responseLine = in.readLine();
            } while (responseLine.equals(""));
        }

        // parseCode rejects null and lines shorter than three characters with FtpException, so an
        // end of stream at this point is reported as an error.
        int code = parseCode(responseLine);
        StringBuffer message = new StringBuffer(stripCode(responseLine));

        // A hyphen in the fourth column marks a multi-line reply, e.g. "230-Hello" followed by
        // more lines up to "230 Done".
        if (isMultiline(responseLine)) {
            readContinuation(in, message, code);
        }

        return new Response(code, message.toString());
    }

    private static boolean isMultiline(String s) {
        return s.length() >= PREFIX_LENGTH && s.charAt(3) == '-';
    }

    private static void readContinuation(BufferedReader in,
                                         StringBuffer message, int code)
            throws IOException {
        String responseLine;
        // The closing line repeats the opening code followed by a space. Every line before it is
        // folded into the message, each preceded by strings[0].
        String next = code + " ";
        String prev = null;
        responseLine = in.readLine();
        while (responseLine != null) {
            if (responseLine.startsWith(next)) break;

            // Empty continuation lines add nothing to the message.
            if (responseLine.length() > 0) {
                message.append(strings[0]).append(responseLine);
            }
            responseLine = in.readLine();
        }

        // last line
        responseLine = stripCode(responseLine);
        if (responseLine.length() > 0) {
            message.append(strings[0]).append(responseLine);
        }
    }

    /**
     * A line of four characters or fewer yields "". For example, "220 Ready" gives "Ready".
     */
    private static String stripCode(String s) {
        return s.length() > PREFIX_LENGTH ?
            s.substring(PREFIX_LENGTH, s.length()) : "";
    }

    private static int parseCode(String s) throws FtpException {
        int code;

        if (s == null || s.length() < 3) {
            throw new FtpException(strings[2]);
        }

        try {
            // Only the first three characters must form an integer. Anything that fails to parse
            // becomes FtpException with strings[1].
            code = Integer.parseInt(s.substring(0, 3));
        } catch (Exception e) {
            throw new FtpException(strings[1]);
        }

        return code;
    }

    /**
     * Creates Response object.
     * @param code code of response.
     * @param message text of response.
     */
    public Response(int code, String message) {
        // The message must not be null. An empty message is allowed.
        Assert.notNull(message);

        this.code = code;
        this.message = message;
    }

    /**
     * Returns the code of response.
     * @return code of response.
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Returns the text of response.
     * @return text of response.
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * Returns string representation of Response object.
     * @return string representation of Response object.
     */
    public String toString() {
        return code + " " + message;
    }

    /**
     * Writes string representation of Response object to OutputStream.
     * @param out OutputStream to write to.
     * @throws IOException If any I/O error occurs.
     */
    public void writeTo(OutputStream out) throws IOException {
        // getBytes uses the platform default charset. strings[0] is written after the reply text.
        out.write(toString().getBytes());
        out.write(strings[0].getBytes());
    }

    /**
     * Compares this Response object with another.
     * @param obj object to compare to.
     * @return true if objects appear equal, false otherwise.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Response)) return false;

        Response r = (Response) obj;

        // Equality ignores the message text. Two replies with the same code are equal, and
        // hashCode matches that.
        return this.code == r.code;
    }

    /**
     * Returns hash code for object.
     * @return hash code.
     */
    public int hashCode() {
        return code;
    }

    /**
     * Tells wheither Response object represents negative transient reply or
     * negative permanent reply.
     * @return true if Response object represents negative reply,
     *          false otherwise.
     */
    public boolean isNegative() {
        // Every code of 400 and above counts as negative, so both 4xx and 5xx do.
        return this.code >= NEGATIVE_TRANSIENT;
    }

    /**
     * Tells weither Response object represents positive preliminary reply.
     * @return true if Response object represents positive preliminary reply,
     *          false otherwise.
     */
    public boolean isPreliminary() {
        // This is true for every code at or below 120, e.g. 110 or 120, and false for 125 or 150.
        return this.code <= POSITIVE_PRELIMINARY + 20;
    }

    private static final String[] strings;
    
    static {
        // Built once at class load. Indexes are fixed: 0 is used as the line separator, 1 and 2 as
        // parse error messages.
        String[] a = {
            "",
            "",
            "",
        };
        for (int i = 0; i < a.length; i++) {
            a[i] = decode(decode(a[i]));
        }
        strings = a;
    }

    /**
     * Each character is XORed in place with a key chosen by its position modulo 5. The result is
     * interned, so equal entries share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            switch(i % 5) {
                case 0: {chars[i] ^= 0x0029; break;}
                case 1: {chars[i] ^= 0x005b; break;}
                case 2: {chars[i] ^= 0x003d; break;}
                case 3: {chars[i] ^= 0x0040; break;}
                case 4: {chars[i] ^= 0x0040; break;}
            }
        }
        return new String(chars).intern();
    }

    /**
     * A one-character input gets an extra XOR before the positional one. Longer inputs are only
     * copied into a new array.
     */
    private static char[] decode(String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) ca[0] ^= 0x0040;
        return ca;
    }
}
