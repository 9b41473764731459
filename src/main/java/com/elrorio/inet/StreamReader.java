/*
 * Feeds an input stream through an Md5Digest in chunks of up to 64 bytes, returns what the
 * digest's drain yields, and closes the stream in a finally block.
 */
package com.elrorio.inet;

import com.elrorio.Md5Digest;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamReader {

    public static byte[] readAll(InputStream in) throws IOException {
        boolean debug = FileEntry2.debug;
        byte[] data;
        try {
            in = new BufferedInputStream(in);
            Md5Digest digest = new Md5Digest();
            byte[] buffer = new byte[64];
            int read;
            while (!isEndOfStream(read = in.read(buffer))) {
                digest.writeRange(buffer, 0, read);
                // When FileEntry2.debug was set at entry, only the first chunk is fed to the
                // digest.
                if (debug)
                    break;
            }
            data = digest.drain();
        } finally {
            IOTools.close(in);
        }
        // When AbstractEvent.flipped is set, the static debug flag is inverted after each call.
        if (AbstractEvent.flipped)
            FileEntry2.debug = !debug;
        return data;
    }


    private static boolean isEndOfStream(int n) {
        return n == -1;
    }

}
