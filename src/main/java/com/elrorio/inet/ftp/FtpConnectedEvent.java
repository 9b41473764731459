/*
 * Event that carries the host name after a connection is made. accept routes it to the listener's
 * connected method, and toString prefixes the host name with a constant label.
 */
package com.elrorio.inet.ftp;

public class FtpConnectedEvent extends FtpEvent {
    private String hostname;
    private static final String label = decodeString( toCodeChars( "" ) );

    public FtpConnectedEvent( Object source, String hostname ) {
        super( source );
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    /**
     * A null listener is ignored, so callers can pass one without checking.
     */
    @Override
    public void accept( FtpListener listener ) {
        if (listener != null) {
            listener.connected( this );
        }
    }

    @Override
    public String toString() {
        // A null host name appears as the text "null".
        return label + hostname;
    }

    /**
     * Only a one-character string is XORed here, with 0xa, the key decodeString uses at every
     * fifth position.
     */
    private static char[] toCodeChars( String s ) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0xa);
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decodeString( char chars[] ) {
        // Each character is XORed with the key selected by index % 5; for example, index 1 uses
        // 0x6c.
        int k = chars.length;
        for (int i = 0; i < k; i++) {
            char x = chars[i];
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(x ^ 0x12);
                    break;

                case 1:
                    chars[i] = (char)(x ^ 0x6c);
                    break;

                case 2:
                    chars[i] = (char)(x ^ 0x2d);
                    break;

                case 3:
                    chars[i] = (char)(x ^ 0x1c);
                    break;

                default:
                    chars[i] = (char)(x ^ 0xa);
                    break;
            }
        }
        return new String( chars ).intern();
    }
}
