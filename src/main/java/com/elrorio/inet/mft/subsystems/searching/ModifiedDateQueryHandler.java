package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;

public interface ModifiedDateQueryHandler extends Query.HandlerBase {
    /**
     * Builds the Lucene query for a modification-date filter.
     */
    org.apache.lucene.search.Query modifiedDateQuery(ModificationDateQuery query) throws Exception;
}
