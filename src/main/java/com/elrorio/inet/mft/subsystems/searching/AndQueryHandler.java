package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;

/**
 * Builds one Lucene query from all sub-queries of a CompositeQuery.
 */
public interface AndQueryHandler extends Query.HandlerBase {
    org.apache.lucene.search.Query andQuery(CompositeQuery query) throws Exception;
}
