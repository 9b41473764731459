package com.elrorio.util.file;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * The files of a directory that a filter accepts (none when it is not a readable directory).
 */
public class ListFiles extends UnaryFunction<File, Collection<File>> {

    private final FileFilter filter;

    /**
     * The filter must be non-null.
     */
    public ListFiles(FileFilter filter) {
        Assert.notNull(filter);
        this.filter = filter;
    }

    @Override
    public Collection<File> evaluate(File directory) {
        // listFiles returns null when the path is not a directory or cannot be read; that case
        // becomes an empty list. Order follows the file system.
        File[] files = directory.listFiles(filter);
        // Arrays.asList is fixed-size: set works, add and remove throw.
        return files == null ? Collections.<File>emptyList() : Arrays.asList(files);
    }
}
