package com.elrorio.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.Vector;

/**
 * File and directory operations.
 */
public final class FileTools {

    /**
     * Characters normalizeFilename replaces, on top of every control character below a space.
     */
    private static final String ILLEGAL_NAME_CHARS = "\\/:*?\"<>|";

    private FileTools() {
    }

    /** Creates the directory with its parents, if missing; fails when it is not a directory afterwards. */
    public static File createDirectory(File directory) throws IOException {
        Assert.notNull(directory);
        // The second isDirectory check covers mkdirs returning false because another thread or
        // process created the directory in between; only then does this fail.
        if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException("Cannot create directory " + directory);
        }
        return directory;
    }

    public static File createDirectory(String directory) throws IOException {
        Assert.notNull(directory);
        return createDirectory(new File(directory));
    }

    /**
     * Deletes a file or directory (with its content when recursive). Returns true when it does not exist
     * afterwards.
     */
    public static boolean delete(File file, boolean recursive) {
        Assert.notNull(file);
        // Content goes first, because File.delete removes a directory only when it is empty.
        if (recursive && file.isDirectory()) {
            clearDirectory(file);
        }
        // A file that did not exist, or that vanished despite a failed delete, still counts as
        // deleted.
        return file.delete() || !file.exists();
    }

    public static boolean delete(String file, boolean recursive) {
        Assert.notNull(file);
        return delete(new File(file), recursive);
    }

    public static void deleteFile(File file) throws IOException {
        if (!delete(file, false)) {
            throw new IOException("Cannot delete " + file);
        }
    }

    /** Deletes the content of a directory, keeping the directory; returns true when all of it is deleted. */
    public static boolean clearDirectory(File directory) {
        Assert.notNull(directory);
        boolean result = true;
        // listFiles returns null for a non-directory or on an I/O error; then nothing is deleted
        // and true is returned.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                // The loop goes on after a failure so that as much as possible is removed; the
                // result is false if any child stayed.
                result &= delete(child, true);
            }
        }
        return result;
    }

    /**
     * The path, with '/' separators, from the base directory to the directory of the file ("" when it
     * is the base itself).
     */
    public static String getRelativePath(File base, File file) throws IOException {
        return getRelativePath(base, file, true);
    }

    /**
     * The path, with '/' separators, from the base directory to the given file, or to its directory when
     * isFile is true ("" when that is the base itself).
     */
    public static String getRelativePath(File base, File file, boolean isFile) throws IOException {
        Assert.notNull(base);
        Assert.notNull(file);
        // normalize drops "." and ".." so startsWith compares real names; symbolic links are not
        // resolved.
        Path basePath = base.getAbsoluteFile().toPath().normalize();
        Path target = file.getAbsoluteFile().toPath().normalize();
        if (isFile) {
            // A root path has no parent; the null is reported below as not under the base.
            target = target.getParent();
        }
        if (target == null || !target.startsWith(basePath)) {
            throw new IOException(file + " is not under " + base);
        }
        // Example: base /a, file /a/b/c.txt and isFile true gives "b"; Windows separators become
        // '/'.
        return basePath.relativize(target).toString().replace(File.separatorChar, '/');
    }

    /** The paths of all files under the directory, its subdirectories included. */
    public static Vector listFiles(File directory) {
        Vector result = new Vector();
        collect(directory, result, false);
        return result;
    }

    /** The paths of all empty directories under the directory. */
    public static Vector getEmptyDirList(File directory) {
        Vector result = new Vector();
        collect(directory, result, true);
        return result;
    }

    private static void collect(File directory, Vector result, boolean emptyDirectories) {
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                String[] content = child.list();
                // Only an empty directory is listed; one holding nothing but empty directories is
                // not, and when list returns null the directory is not counted as empty.
                if (emptyDirectories && content != null && content.length == 0) {
                    result.add(child.getPath());
                }
                // Directories are descended in both modes, so nested files and nested empty
                // directories are found.
                collect(child, result, emptyDirectories);
            } else if (!emptyDirectories) {
                result.add(child.getPath());
            }
        }
    }

    /** The last name of a directory path ("/a/b/" gives "b"). */
    public static String getDirectoryName(String path) {
        Assert.notNull(path);
        String trimmed = path;
        // Stops at one character so that "/" stays "/"; "/a/b/" becomes "/a/b".
        while (trimmed.length() > 1 && (trimmed.endsWith("/") || trimmed.endsWith("\\"))) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        int index = Math.max(trimmed.lastIndexOf('/'), trimmed.lastIndexOf('\\'));
        // Both separators count; "/a/b" gives "b", a name without separators or a lone "/" comes
        // back unchanged.
        return index < 0 || trimmed.length() == 1 ? trimmed : trimmed.substring(index + 1);
    }

    /** The name with each character that a file name may not hold replaced. */
    public static String normalizeFilename(String name, char replacement) {
        Assert.notNull(name);
        StringBuilder result = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            result.append(c < ' ' || ILLEGAL_NAME_CHARS.indexOf(c) >= 0 ? replacement : c);
        }
        return result.toString();
    }

    /** The last lines of a file, each with its line end. */
    public static byte[] getTail(String path, int count, byte[] lineEnd) throws IOException {
        // Reads a window from the end of the file, 8192 bytes at first and doubled each round,
        // until enough line ends are found or the whole file is read.
        Assert.greater(count, 0L, "");
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            long length = file.length();
            long window = 8192;
            while (true) {
                int size = (int) Math.min(window, length);
                byte[] data = new byte[size];
                file.seek(length - size);
                file.readFully(data);
                int found = 0;
                // A line end at the very end closes the last line rather than starting an empty
                // one, so it is not counted.
                int end = endsWith(data, size, lineEnd) ? size - lineEnd.length : size;
                for (int i = end - lineEnd.length; i >= 0; i--) {
                    // The count-th line end from the back marks where the wanted lines start.
                    // Example: "a\nb\nc\n" with count 2 skips the trailing end, finds the ends
                    // after b and a, and returns "b\nc\n".
                    if (endsWith(data, i + lineEnd.length, lineEnd) && ++found == count) {
                        return copy(data, i + lineEnd.length, size);
                    }
                }
                // The whole file has been read and holds fewer lines than asked: all of it is
                // returned.
                if (size == length) {
                    return data;
                }
                window *= 2;
            }
        } finally {
            file.close();
        }
    }

    private static boolean endsWith(byte[] data, int end, byte[] suffix) {
        if (end < suffix.length) {
            return false;
        }
        for (int i = 0; i < suffix.length; i++) {
            if (data[end - suffix.length + i] != suffix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the bytes from index from up to, but not including, index to.
     */
    private static byte[] copy(byte[] data, int from, int to) {
        byte[] result = new byte[to - from];
        System.arraycopy(data, from, result, 0, result.length);
        return result;
    }

    /** The offset of the first byte in which the files differ, or -1 when their content is the same. */
    public static long compareFiles(File left, File right) throws IOException {
        InputStream in1 = new BufferedInputStream(new FileInputStream(left));
        try {
            InputStream in2 = new BufferedInputStream(new FileInputStream(right));
            try {
                for (long offset = 0; ; offset++) {
                    // A shorter file ends first: read returns -1 there while the other does not,
                    // so "ab" against "abc" gives offset 2.
                    int b1 = in1.read();
                    int b2 = in2.read();
                    if (b1 != b2) {
                        return offset;
                    }
                    // Both reached the end at the same offset with all bytes equal.
                    if (b1 < 0) {
                        return -1L;
                    }
                }
            } finally {
                IOTools.close(in2);
            }
        } finally {
            IOTools.close(in1);
        }
    }
}
