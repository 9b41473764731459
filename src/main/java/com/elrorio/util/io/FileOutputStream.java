/*
 * An OutputStream over a RandomAccessFile that writes from a given byte position. It first cuts
 * the file at that position, so anything after it is discarded. Writes go straight to the file
 * without buffering, and close releases the file.
 */
package com.elrorio.util.io;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileOutputStream extends OutputStream {

    protected final RandomAccessFile file;

    public FileOutputStream(String path, long position) throws IOException {
        this(new File(path), position);
    }

    /**
     * Seek, then setLength(position): for a 500-byte file and position 200, bytes 200 to 499 are
     * removed and writing continues at 200. A position past the end grows the file to that length
     * instead. If either step fails, the file is closed before rethrowing.
     */
    public FileOutputStream(File source, long position) throws IOException {
        Assert.notNull(source);
        this.file = new RandomAccessFile(source, strings);
        try {
            this.file.seek(position);
            this.file.setLength(position);
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    @Override
    public void close() {
        IOTools.close(file);
    }

    @Override
    public void write(int character) throws IOException {
        // Only the low eight bits of character are written, as RandomAccessFile.write(int) does.
        file.write(character);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        file.write(buffer, offset, length);
    }
    private final static String strings = decode(toChars(""));

    // the string constants are stored obfuscated and decoded on class load
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 13; break;
                case 1: key = 39; break;
                case 2: key = 7; break;
                case 3: key = 55; break;
                default: key = 119; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
