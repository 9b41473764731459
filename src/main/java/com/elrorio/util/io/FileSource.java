/*
 * A DataSource backed by one File. It opens a new stream from the file on each request and reports
 * read and write permission from the file system. The nested Factory builds one per path key. The
 * public static flag stopRequested is read by DataTools and JarWriter to cut their loops short.
 */
package com.elrorio.util.io;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSource implements DataSource {

    protected final File file;

    public FileSource(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public FileSource(String file) {
        this(new File(file));
    }

    public boolean writeAllowed() {
        // File.canWrite is false for a file that does not exist yet, even though getOutputStream
        // would create it.
        return file.canWrite();
    }

    public boolean readAllowed() {
        return file.canRead();
    }

    public InputStream getInputStream() throws IOException {
        // Fully qualified because this package has its own FileInputStream and FileOutputStream,
        // which would otherwise be chosen.
        return new java.io.FileInputStream(file);
    }

    public OutputStream getOutputStream() throws IOException {
        // Opening for output creates or truncates the file on every call.
        return new java.io.FileOutputStream(file);
    }

    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return strings + file + "";
    }

    public static boolean stopRequested, controlFlag;
    private final static String strings = decode(toChars(""));

    // the string constants are stored obfuscated and decoded on class load
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 9;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 38; break;
                case 1: key = 70; break;
                case 2: key = 25; break;
                case 3: key = 80; break;
                default: key = 9; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Factory implements DataSourceFactory<String> {

        /**
         * Each call treats the key as a path and makes a new FileSource without checking that the
         * file exists. dispose has nothing to release.
         */
        public DataSource create(String key) throws DataSourceFactory.CreationException {
            return new FileSource(key);
        }

        public void dispose() {
        }
    }
}
