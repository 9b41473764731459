package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.util.Assert;

/**
 * Base class for entities that expose an internal {@link LogRecordTable} source.
 */
class SourceHolder {

    protected final LogRecordTable source;

    public SourceHolder(LogRecordTable source) {
        Assert.notNull(source);
        this.source = source;
    }

    public LogRecordTable getSource() {
        return source;
    }

}
