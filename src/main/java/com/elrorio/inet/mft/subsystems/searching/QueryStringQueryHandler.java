package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;

public interface QueryStringQueryHandler extends Query.HandlerBase {
    /**
     * Turns a free-form query string into a Lucene query; parse errors propagate.
     */
    org.apache.lucene.search.Query parseQuery(FullTextQuery query) throws Exception;
}
