/*
 * Event that carries a deleted file's name and its path. accept routes it to the listener's
 * deleteFile method. toString puts labels[1] before the file name and labels[0] before the path.
 */
package com.elrorio.inet.ftp;

public class FtpDeleteFileEvent extends FtpEvent {
    private String file;
    private String path;
    private static final String labels[] = new String[]{
        decodeString( toCodeChars( "" ) ),
        decodeString( toCodeChars( "" ) )
    };

    public FtpDeleteFileEvent( Object source, String file, String path ) {
        super( source );
        this.file = file;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * A null listener is ignored.
     */
    @Override
    public void accept( FtpListener listener ) {
        if (listener != null) {
            listener.deleteFile( this );
        }
    }

    public String getFile() {
        return file;
    }

    @Override
    public String toString() {
        // The label order is reversed compared with the array: labels[1] comes first, then
        // labels[0] before the path.
        return labels[1] + file + labels[0] + path;
    }

    /**
     * Only a one-character string is XORed here, with 0x40, the key decodeString uses at positions
     * 4, 9 and so on.
     */
    private static char[] toCodeChars( String s ) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x40);
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decodeString( char chars[] ) {
        // Each character is XORed with the key for index % 5; for example, index 0 uses 0x3a.
        int k = chars.length;
        for (int i = 0; i < k; i++) {
            char x = chars[i];
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(x ^ 0x3a);
                    break;

                case 1:
                    chars[i] = (char)(x ^ 0xe);
                    break;

                case 2:
                    chars[i] = (char)(x ^ 0x45);
                    break;

                case 3:
                    chars[i] = (char)(x ^ 0x3f);
                    break;

                default:
                    chars[i] = (char)(x ^ 0x40);
                    break;
            }
        }
        return new String( chars ).intern();
    }
}
