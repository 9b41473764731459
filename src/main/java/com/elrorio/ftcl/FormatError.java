package com.elrorio.ftcl;

/**
 * Error raised for malformed script input.
 */
public class FormatError extends Error {

    static final int TYPE_A = 0;
    static final int TYPE_B = 1;
    static final int TYPE_C = 2;
    static final int TYPE_D = 3;

    int position;
	
	private static final String strings[] = {
        decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars(""))};
	
    /**
     * Escapes special and non-printable characters of the given string.
     */
    protected final static String escape(String str) {
	    StringBuffer strbuf = new StringBuffer();
        char c;

        for (int i = 0; i < str.length(); i++) {
            switch (str.charAt(i)) {
                case 0:
                    continue;

                case '\"':
                    strbuf.append(strings[7]);
                    continue;

                case '\'':
                    strbuf.append(strings[13]);
                    continue;

                case '\\':
                    strbuf.append(strings[12]);
                    continue;

                case '\b':
                    strbuf.append(strings[10]);
                    continue;

                case '\f':
                    strbuf.append(strings[11]);
                    continue;

                case '\n':
                    strbuf.append(strings[8]);
                    continue;

                case '\r':
                    strbuf.append(strings[16]);
                    continue;

                case '\t':
                    strbuf.append(strings[15]);
                    continue;

                default:
                    if ((c = str.charAt(i)) < 0x20 || c > 0x7e) {
                        String s = strings[9] + Integer.toString(c, 16);

                        strbuf.append(strings[14] + s.substring(s.length() - 4, s.length()));
                    } else {
                        strbuf.append(c);
                    }
            }
        }

        return strbuf.toString();
    }

    /**
     * Builds the error message from the position and the offending characters.
     */
    protected static String buildMessage(boolean eof, int typeOfFormatError, int line, int column, String unexpected, char expected) {
        return strings[0]
	        + line
	        + strings[4]
	        + column
	        + strings[1]
            + (eof ? strings[3]
                   : "" + escape(String.valueOf(expected)) + "" + strings[5] + (int) expected + strings[6])
            + strings[2]
            + escape(unexpected) + "";
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public FormatError() {
    }

    public FormatError(String message, int position) {
        super(message);
        this.position = position;
    }

    public FormatError(boolean eof, int typeOfFormatError, int line, int column, String unexpected, char expected, int position) {
	    this(buildMessage(eof, typeOfFormatError, line, column, unexpected, expected), position);
	}

	private static char[] toChars(String a){
    	char[] ca = a.toCharArray();
    	if (ca.length == 1) {
    		ca[0] = (char)(ca[0] ^ 2);
    	}
    	return ca;    
	}
    
    private static String decode(char[] ca){
    	for (int i = 0, n = ca.length; i < n; i++){
    		ca[i] = (char)(ca[i] ^ "/w\u0011a\u0002".charAt(i % 5));
    	}
    	return (new String(ca)).intern();
    }
}
