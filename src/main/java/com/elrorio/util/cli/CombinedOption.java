/*
 * A required option whose token is accepted when every character in it occurs somewhere in the
 * option name. For name "abc", the token "ca" passes. Each character is checked with
 * Assert.isTrue, so a character outside the name goes to the assertion with notFoundMessage
 * instead of returning false. When found returns at all, it returns true. With a nonzero
 * optionEventCounter, only the first character is checked.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;

public class CombinedOption extends SingleOption {

    private static final String notFoundMessage = xorDecode(xorChars(""));

    public CombinedOption(String name, int position) {
		super(name, true, position);
	}

    protected boolean found(String value) {
        int abstractEventCounter = optionEventCounter;
		// indexOf on a char returns -1 when the name does not contain it.
		for (int i = 0; i < value.length(); i++) {
            Assert.isTrue(name.indexOf(value.charAt(i)) >= 0, notFoundMessage);
            if (abstractEventCounter != 0) break;
		}
		return true;
	}

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1){
            chars[0] ^= (int) 61;
        }
        return chars;
    }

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
                case 0: xorValue = (int) 83; break;
                case 1: xorValue = (int) 67; break;
                case 2: xorValue = (int) 56; break;
                case 3: xorValue = (int) 51; break;
                default: xorValue = (int) 61; break;
            }
            tempChar = (char) (tempChar ^ xorValue);
            tempChars[tempIndex] = tempChar;
            i++;
        }
        return new String(decodedChars).intern();
    }

}
