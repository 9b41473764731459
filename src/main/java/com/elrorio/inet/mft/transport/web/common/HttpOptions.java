/*
 * Holds the names of HTTP web client options as public string constants. Each constant is computed
 * once when the class loads by passing its literal through toXorChars and then unscramble. Static
 * fields initialize in textual order, but both helpers are static methods and read no fields, so
 * every constant can use them.
 */
package com.elrorio.inet.mft.transport.web.common;

public class HttpOptions {

    // Turns the encoded string into a char array for decoding.
    private static char[] toXorChars(String encoded) {
        char[] b = encoded.toCharArray();
        // Only a one-char input is changed here: its char is XORed with 72 before unscramble
        // applies the index-0 key (17). Longer inputs are returned as plain char arrays.
        if (b.length == 1) {
            b[0] ^= 72;
        }
        return b;
    }

    // Decodes the chars with a repeating five-value XOR key.
    private static String unscramble(char[] b) {
        char[] xk = b;
        int i = 0;
        // The array is changed in place, and the key repeats every five chars. For example, index
        // 8 gives 8 % 5 = 3, so the key is 20.
        for(int l = xk.length; l > i;i++) {
            char w = xk[i];
            switch (i % 5)
            {
                case 0:
                    w ^= 17;
                    break;
                case 1:
                    w ^= 116;
                    break;
                case 2:
                    w ^= 108;
                    break;
                case 3:
                    w ^= 20;
                    break;
                default:
                    w ^= 72;
                    break;
            }
            xk[i] = w;
        }

        // The result is interned, so code comparing these option names with == against other
        // interned literals sees the same instance.
        return new String(xk).intern();
    }

    public static final String SHOW_LOGIN_INFO = unscramble(toXorChars(""));
    public static final String SHOW_ACCOUNT_LINK = unscramble(toXorChars(""));
    public static final String SHOW_BUTTONS_SHORTCUT = unscramble(toXorChars(""));
    public static final String CONNECTION_TIMEOUT = unscramble(toXorChars(""));
    public static final String SHOW_TRANSFER_TYPE_OPT = unscramble(toXorChars(""));
    public static final String DOCUMENT_VIEWER_ENABLED = unscramble(toXorChars(""));
    public static final String USE_FLASH_UPLOAD_COMPONENT = unscramble(toXorChars(""));
    public static final String EMAIL_FILE_TRANSFER_ENABLED = unscramble(toXorChars(""));
    public static final String UPLOAD_FORMS = unscramble(toXorChars(""));
    public static final String SHOW_SEARCH = unscramble(toXorChars(""));
    public static final String PASSWORD_REMINDER_ENABLED = unscramble(toXorChars(""));
    public static final String REDIRECTION_URL = unscramble(toXorChars(""));


}
