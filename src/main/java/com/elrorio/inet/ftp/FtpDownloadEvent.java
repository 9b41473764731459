/*
 * Event that records one download: the remote file name and path, the local path, a size and a
 * time. All fields are final, so an instance does not change after construction. accept routes it
 * to the listener's download method. toString builds a line from four labels and the fields.
 */
package com.elrorio.inet.ftp;

public class FtpDownloadEvent extends FtpEvent {
    private final String filename;
    private final String path;
    private final String localPath;
    private final long size;
    private final long time;
    private static final String labels[] = new String[]{
        decodeString( toCodeChars( "" ) ),
        decodeString( toCodeChars( "" ) ),
        decodeString( toCodeChars( "" ) ),
        decodeString( toCodeChars( "" ) )
    };

    /**
     * Values are stored exactly as passed; no range or null check is made on any argument.
     */
    public FtpDownloadEvent( Object source, String filename, String path, String localPath,
            long size, long time ) {
        super( source );
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    /**
     * A null listener is ignored.
     */
    @Override
    public void accept( FtpListener listener ) {
        if (listener != null) {
            listener.download( this );
        }
    }

    @Override
    public String toString() {
        // The order is labels[2], filename, labels[3], size, labels[1], time, then labels[0],
        // path. localPath is not part of this text. Size and time are written as decimal numbers,
        // so size 2048 appears as "2048".
        return labels[2] + filename + labels[3] + size + labels[1] + time + labels[0] + path;
    }

    /**
     * Only a one-character string is XORed here, with 0x1e, the key decodeString uses at positions
     * 4, 9 and so on.
     */
    private static char[] toCodeChars( String s ) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x1e);
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decodeString( char chars[] ) {
        // Each character is XORed with the key for index % 5; for example, index 7 gives 2, so the
        // key is 0x16.
        int k = chars.length;
        for (int i = 0; i < k; i++) {
            char x = chars[i];
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(x ^ 0x6d);
                    break;

                case 1:
                    chars[i] = (char)(x ^ 0x70);
                    break;

                case 2:
                    chars[i] = (char)(x ^ 0x16);
                    break;

                case 3:
                    chars[i] = (char)(x ^ 0x30);
                    break;

                default:
                    chars[i] = (char)(x ^ 0x1e);
                    break;
            }
        }
        return new String( chars ).intern();
    }
}
