/*
 * A filename filter that accepts a name only when it both starts with the prefix and ends with the
 * suffix; the directory argument is ignored.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FilenameFilter;

public class PrefixSuffixFilter implements FilenameFilter {
    
    private final String prefix;

    private final String suffix;

    public PrefixSuffixFilter(
            String prefix,
            String suffix
    ) {
        Assert.notNull(prefix);
        this.prefix = prefix;

        Assert.notNull(suffix);
        this.suffix = suffix;
    }

    public boolean accept(File file, String name) {
        // Example: prefix log and suffix .txt accept log1.txt but not app.txt. An empty prefix or
        // suffix matches every name on that side.
        return name.startsWith(this.prefix) && name.endsWith(this.suffix);
    }
}
