package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;
import com.elrorio.util.Assert;

/**
 * Finds the file indexed under a path.
 */
public class PathQuery implements Query<PathQueryHandler> {

    private final String path;

    public PathQuery(String path) {
        Assert.notNull(path);
        this.path = path;
    }

    /**
     * Matched as one exact term against the stored path key.
     */
    public org.apache.lucene.search.Query accept(PathQueryHandler handler) throws Exception {
        return handler.handle(this);
    }

    public String getPath() {
        return path;
    }
}
