/*
 * An option followed by a parameter token, such as a name with a value after it. On a match it
 * marks the name token parsed, then takes the iterator's next token. That token must not already
 * be parsed; it is marked and its value returned, so the stored result is the parameter rather
 * than the name. getOptionString shows the name followed by the parameter label in parameter
 * braces.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;

public class PairOption extends AbstractOption {

    private String  parameter;
    public static boolean pairFlag;
    private static final String parsedMessage = xorDecode(xorChars(""));

    public PairOption(String name, boolean required, int position) {
		this(name, "", required, position);
	}

    public PairOption(String name, String parameter, boolean required, int position) {
		super(name, required, position);
        Assert.notNull(parameter);
		this.parameter = parameter;
	}

    public String getParameter() {
		return parameter;
	}

    protected String getOptionString() {
		return new StringBuilder().append(name).append(" ").append(OPEN_PARAMETER_BRACE).append(parameter).append(CLOSE_PARAMETER_BRACE).toString();
	}

    protected String optionFound(Argument arg, ListIterator args) {
		super.optionFound(arg, args);
		// This step depends on the iterator still standing at the matched name token, which both
		// parse paths leave it on.
		arg = (Argument) args.next();

        // A parameter already claimed by another option is rejected through the assertion with
        // parsedMessage.
        Assert.isFalse(arg.isParsed(), parsedMessage);
        arg.setParsed(true);
		return arg.getValue();
	}

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1){
            chars[0] ^= (int) 15;
        }
        return chars;
    }

    /**
     * Characters are XORed in place with a key chosen by index modulo 5, and the interned string
     * is returned.
     */
    private static String xorDecode(char[] chars) {
        int charsLength = chars.length;
        char[] decodedChars = chars;
        int i = 0;
        for (charsLength = charsLength; charsLength > i; charsLength = charsLength) {
            char[] tempChars = decodedChars;
            int tempIndex = i;
            char tempChar = tempChars[tempIndex];
            int xorValue;
            switch(i % 5) {
                case 0: xorValue = (int) 24; break;
                case 1: xorValue = (int) 32; break;
                case 2: xorValue = (int) 49; break;
                case 3: xorValue = (int) 6; break;
                default: xorValue = (int) 15; break;
            }
            tempChar = (char) (tempChar ^ xorValue);
            tempChars[tempIndex] = tempChar;
            i++;
        }
        return new String(decodedChars).intern();
    }

}
