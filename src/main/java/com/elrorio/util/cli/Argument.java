/*
 * One command-line token plus a parsed flag. Options set the flag when they claim the token so
 * that no other option can take it. The value must pass Assert.isValidString, and parsed starts
 * false.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;

public class Argument {

    private final String value;
    private boolean	 parsed;

    public Argument(String value) {
        Assert.isValidString(value);
		this.value = value;
		parsed = false;
	}

    public String getValue() {
		return value;
	}

    public boolean isParsed() {
		return parsed;
	}

    public void setParsed(boolean parsed) {
		this.parsed = parsed;
	}

    /**
     * Label 0 separates the value from its state; label 2 is used when the token was parsed and
     * label 1 when it was not.
     */
    public String toString() {
        return value + argumentLabels[0] + (parsed ? argumentLabels[2] : argumentLabels[1]);
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1){
            chars[0] ^= (int) 117;
        }
        return chars;
    }

    /**
     * Each character is XORed in place with a key chosen by index modulo 5.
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
                case 0: xorValue = (int) 15; break;
                case 1: xorValue = (int) 112; break;
                case 2: xorValue = (int) 115; break;
                case 3: xorValue = (int) 68; break;
                default: xorValue = (int) 117; break;
            }
            tempChar = (char) (tempChar ^ xorValue);
            tempChars[tempIndex] = tempChar;
            i++;
        }
        return new String(decodedChars).intern();
    }

    private static final String[] argumentLabels =  {
        xorDecode(xorChars(""))
        , xorDecode(xorChars(""))
        , xorDecode(xorChars("")),
    };
}
