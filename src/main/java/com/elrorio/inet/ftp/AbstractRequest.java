/*
 * Base class for requests run through a ClientProtocolInterpreter. Subclasses implement execute
 * and isValid, and use the protected helpers to reject a server reply that begins with a refused
 * prefix and to check their own state before running.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

public abstract class AbstractRequest {
    /**
     * This is the message handed to Assert.isValidState when a subclass reports that it is not
     * valid.
     */
    private static final String stateMessage = decodeString( toCodeChars( "" ) );

    public abstract void execute( ClientProtocolInterpreter clientprotocolinterpreter )
            throws FtpException;

    public abstract boolean isValid();

    /**
     * Throws an FtpException carrying the whole reply text when the reply begins with either of
     * the two tested prefixes; otherwise returns normally.
     */
    protected void assertIsPositive( String message ) throws FtpException {
        if (message.startsWith( "" ) || message.startsWith( "" )) {
            throw new FtpException( message );
        }
    }

    /**
     * Passes the subclass's own isValid() result, together with stateMessage, to
     * Assert.isValidState.
     */
    protected void assertIsValid() {
        Assert.isValidState( isValid(), stateMessage );
    }

    /**
     * Only a one-character string is XORed here, with 0x64, the key decodeString uses at every
     * fifth position.
     */
    private static char[] toCodeChars( String s ) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x64);
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decodeString( char chars[] ) {
        // Each character is XORed with one of five keys, cycling by index % 5; for example, index
        // 6 gives 1, so the key is 0x70.
        int k = chars.length;
        for (int i = 0; i < k; i++) {
            char x = chars[i];
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(x ^ 0x4e);
                    break;

                case 1:
                    chars[i] = (char)(x ^ 0x70);
                    break;

                case 2:
                    chars[i] = (char)(x ^ 0x56);
                    break;

                case 3:
                    chars[i] = (char)(x ^ 0x2b);
                    break;

                default:
                    chars[i] = (char)(x ^ 0x64);
                    break;
            }
        }
        return new String( chars ).intern();
    }
}
