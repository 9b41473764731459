/*
 * Non-instantiable holder for one string constant, NOTIFICATION_SENT_KEY, which the two helpers
 * below build from a char array when the class loads.
 */
package com.elrorio.inet.mft;

public class AccountOptions {

    private AccountOptions() {}

    public static final String NOTIFICATION_SENT_KEY = decodeString(toKeyedChars(""));

    /**
     * Only a single-character input is XORed here; other lengths go on unchanged.
     */
    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ '>');
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5 and returns the interned string.
     */
    private static String decodeString(char[] chars) {
        for(int i = 0, n = chars.length; i < n; i++) {
            char key = '>';
            switch(i % 5) {
                case 0: key = '\032'; break;
                case 1: key = '$'; break;
                case 2: key = '~'; break;
                case 3: key = 'D'; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        String ret = new String(chars);
        return ret.intern();
    }
}
