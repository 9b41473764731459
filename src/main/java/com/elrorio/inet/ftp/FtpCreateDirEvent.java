/*
 * Event that carries a created directory's name and its path. accept routes it to the listener's
 * createDir method. toString places labels[0] before the directory and labels[1] before the path.
 */
package com.elrorio.inet.ftp;

public class FtpCreateDirEvent extends FtpEvent {
    private String directory;
    private String path;
    private static final String labels[] = new String[]{
        decodeString( toCodeChars( "" ) ),
        decodeString( toCodeChars( "" ) )
    };

    public FtpCreateDirEvent( Object source, String directory, String path ) {
        super( source );
        this.directory = directory;
        this.path = path;
    }

    /**
     * A null listener is ignored.
     */
    @Override
    public void accept( FtpListener listener ) {
        if (listener != null) {
            listener.createDir( this );
        }
    }

    public String getDirectory() {
        return directory;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        // Either field, if null, is written as "null" by string concatenation.
        return labels[0] + directory + labels[1] + path;
    }

    /**
     * Only a one-character string is XORed here, with 0x57, the key decodeString uses at positions
     * 4, 9 and so on.
     */
    private static char[] toCodeChars( String s ) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x57);
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decodeString( char chars[] ) {
        // Each character is XORed with the key for index % 5; for example, index 8 gives 3, so the
        // key is 0x67.
        int k = chars.length;
        for (int i = 0; i < k; i++) {
            char x = chars[i];
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(x ^ 0xb);
                    break;

                case 1:
                    chars[i] = (char)(x ^ 0x52);
                    break;

                case 2:
                    chars[i] = (char)(x ^ 0x3c);
                    break;

                case 3:
                    chars[i] = (char)(x ^ 0x67);
                    break;

                default:
                    chars[i] = (char)(x ^ 0x57);
                    break;
            }
        }
        return new String( chars ).intern();
    }
}
