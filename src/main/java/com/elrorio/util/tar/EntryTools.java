package com.elrorio.util.tar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Produces the tar entries of a file tree.
 */
public class EntryTools {

    /**
     * Octal literals: 0755 is 493 (rwxr-xr-x), and 0644 is 420 (rw-r--r--).
     */
    private static final int DIRECTORY_MODE = 0755;
    private static final int FILE_MODE = 0644;

    /**
     * Lists the entries of a file or of a directory with all its contents, each directory before
     * what it holds. A file's data stream is opened when its entry is reached.
     *
     * @param file the file or directory to archive
     * @param base path that the entry paths start with ("" for none)
     * @return the entries, in archive order
     */
    public static Iterable<Entry> entriesForFile(File file, String base) throws IOException {
        // The two lists run in parallel: the path at an index belongs to the file at that index.
        List<File> files = new ArrayList<File>();
        List<String> paths = new ArrayList<String>();
        collect(file, base, files, paths);
        // Each iterator starts from the first entry. Every FileEntry opens a new FileInputStream,
        // and the caller must close it.
        return () -> new Iterator<Entry>() {
            private int next;

            public boolean hasNext() {
                return next < files.size();
            }

            public Entry next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                File f = files.get(next);
                String path = paths.get(next++);
                try {
                    return f.isDirectory()
                        ? new DirectoryEntry(path, DIRECTORY_MODE, 0, "", 0, "", f.lastModified())
                        : new FileEntry(path, FILE_MODE, 0, "", 0, "", f.lastModified(), f.length(), new FileInputStream(f));
                } catch (IOException e) {
                    // Iterator.next cannot throw a checked exception, so an IOException, such as a
                    // file deleted since the walk, is wrapped.
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    private static void collect(File file, String base, List<File> files, List<String> paths) throws IOException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        // The base is joined with no separator, so a non-empty base must end in "/".
        String path = base + file.getName();
        files.add(file);
        if (!file.isDirectory()) {
            paths.add(path);
            return;
        }
        // A directory path gets a trailing "/": directory "a" under base "" gives "a/", and its
        // child "b" gives "a/b".
        paths.add(path + '/');
        File[] children = file.listFiles();
        // listFiles returns null when the directory cannot be read.
        if (children == null) {
            throw new IOException(file.getPath());
        }
        // Sorting by pathname keeps the archive order stable between runs.
        Arrays.sort(children);
        for (File child : children) {
            collect(child, path + '/', files, paths);
        }
    }
}
