/*
 * Gives an authentication descriptor whose only behaviour is its text form. The static field is
 * computed once, when the class loads, by running a literal through toXorChars and then xorDecode,
 * and toString returns that interned result unchanged.
 */
package com.elrorio.inet.mft.management.descriptors;

public class AccountAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    private static final String strings = xorDecode(toXorChars(""));

    @Override
    public String toString() {
        return strings;
    }
    private static char[] toXorChars(String stringsXor) {
        char[] chars
                = stringsXor.toCharArray();
        // Only a single-char input is changed here, XORed with 0x26; xorDecode then XORs it again
        // with the index-0 key, so its final value reflects both.
        if(chars.length==1){
            chars[0]^=0x26;
        }
        return chars;
    }

    // XORs each char with a repeating five-value key
    private static String xorDecode(char[] xorStrings){
        int length = xorStrings.length;
        char[] chars = xorStrings;
        for (int i = 0; length > i; i++) {
            char aChar = chars[i];
            int keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = '\u001B';
                    break;
                case 1:
                    keyChar = '{';
                    break;
                case 2:
                    keyChar = '\u0014';
                    break;
                case 3:
                    keyChar = 'k';
                    break;
                default:
                    keyChar = '&';
                    break;
            }
            aChar ^= keyChar;
            chars[i] = aChar;
        }
        return new String(chars).intern();
    }

}
