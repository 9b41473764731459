/*
 * An InputStream over a RandomAccessFile that begins reading at a given byte position. Reads come
 * straight from the file, and available and skip are worked out from the file length and the
 * current pointer.
 */
package com.elrorio.util.io;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileInputStream extends InputStream {

    protected final RandomAccessFile file;

    public FileInputStream(String path, long position) throws IOException {
        this(new File(path), position);
    }
    /**
     * If the seek fails, the file is closed before the exception is rethrown, so a failed
     * constructor leaves no open handle.
     */
    public FileInputStream(File source, long position) throws IOException {
        Assert.notNull(source);
        this.file = new RandomAccessFile(source, "");
        try {
            this.file.seek(position);
        } catch (IOException e) {
            close();
            throw e;
        }
    }
    @Override
    public int available() throws IOException {
        return (int) (file.length()-file.getFilePointer());
    }

    @Override
    public void close() {
        IOTools.close(file);
    }

    @Override
    public long skip(long bytes) throws IOException {
        // Clamps the request between zero and the bytes left. With length 100 and pointer 90,
        // skip(50) moves to 100 and returns 10, and skip(-5) returns 0.
        long actual = Math.min(Math.max(0, bytes), file.length()-file.getFilePointer());
        file.seek(file.getFilePointer()+actual);
        return actual;
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public int read(byte buffer[], int offset, int length) throws IOException {
        return file.read(buffer, offset, length);
    }

}
