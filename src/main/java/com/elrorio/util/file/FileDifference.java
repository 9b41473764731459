/*
 * Holds a File pair predicate given at construction and offers two nested predicates that decide
 * whether two files match: one by name and kind, the other by name, kind and content. Both compare
 * names case-insensitively. Both treat a directory paired with a regular file as a mismatch.
 */
package com.elrorio.util.file;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.functor.BinaryPredicate;

import java.io.File;
import java.util.List;

public class FileDifference {

    public FileDifference(BinaryPredicate<File, File> predicate) {
        Assert.notNull(predicate);
        this.predicate = predicate;
    }

    public List<File> run(File left, File right) {
        return null;
    }


    private final BinaryPredicate<File, File> predicate;

    public static final class FileContentPredicate extends BinaryPredicate<File, File> {

        @Override
        public boolean evaluate(File left, File right) {
            // The name check runs first. For example, "A.txt" and "a.TXT" pass, while "a.txt" and
            // "b.txt" return false without reading either file.
            boolean result = left.getName().equalsIgnoreCase(right.getName());
            if (!result) {
                return false;
            }

            // Two directories with matching names count as equal, and their contents are never
            // compared.
            if (left.isDirectory() && right.isDirectory()) {
                return true;
            }
            if (left.isDirectory() && !right.isDirectory()) {
                return false;
            }
            if (!left.isDirectory() && right.isDirectory()) {
                return false;
            }
            try {
                // Equal only when FileTools.compareFiles returns -1L. Any exception from the
                // comparison is reported as false, not rethrown.
                return FileTools.compareFiles(left, right) == -1L;
            } catch (Exception e) {
                return false;
            }
        }
    }


    public static final class FilenameEqual extends BinaryPredicate<File, File> {

        @Override
        public boolean evaluate(File left, File right) {
            if (left.isDirectory() && !right.isDirectory()) {
                return false;
            }

            if (!left.isDirectory() && right.isDirectory()) {
                return false;
            }

            return left.getName().equalsIgnoreCase(right.getName());
        }
    }

    public static int defaultFlag;
}
