/*
 * Event that carries the name of a directory after a directory change. accept routes the event to
 * the listener's changeDir method, so each listener method receives its own event type. toString
 * prefixes the directory with a constant label.
 */
package com.elrorio.inet.ftp;

public class FtpChangeDirEvent extends FtpEvent {
    private String directory;
    private static final String label = decodeString( toCodeChars( "" ) );

    public FtpChangeDirEvent( Object source, String directory ) {
        super( source );
        this.directory = directory;
    }

    /**
     * A null listener is ignored instead of raising an exception.
     */
    @Override
    public void accept( FtpListener listener ) {
        if (listener != null) {
            listener.changeDir( this );
        }
    }

    public String getDirectory() {
        return directory;
    }

    @Override
    public String toString() {
        // String concatenation turns a null directory into the text "null".
        return label + directory;
    }

    /**
     * Only a one-character string is XORed here, with 0x1f, the key decodeString uses at positions
     * 4, 9 and so on.
     */
    private static char[] toCodeChars( String s ) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x1f);
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decodeString( char chars[] ) {
        // The key is picked by index % 5; for example, index 5 gives 0, so the key is 3.
        int k = chars.length;
        for (int i = 0; i < k; i++) {
            char x = chars[i];
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(x ^ 3);
                    break;

                case 1:
                    chars[i] = (char)(x ^ 0x3f);
                    break;

                case 2:
                    chars[i] = (char)(x ^ 0xb);
                    break;

                case 3:
                    chars[i] = (char)(x ^ 0x4b);
                    break;

                default:
                    chars[i] = (char)(x ^ 0x1f);
                    break;
            }
        }
        return new String( chars ).intern();
    }
}
