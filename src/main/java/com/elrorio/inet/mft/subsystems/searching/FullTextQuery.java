package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;
import com.elrorio.util.Assert;

/**
 * Finds the files whose content matches a query string.
 */
public class FullTextQuery implements Query<QueryStringQueryHandler> {

    private final String queryString;

    /**
     * The query string must not be null.
     */
    public FullTextQuery(String queryString) {
        Assert.notNull(queryString);
        this.queryString = queryString;
    }

    /**
     * The handler parses the query string into a Lucene query.
     */
    public org.apache.lucene.search.Query accept(QueryStringQueryHandler handler) throws Exception {
        return handler.parseQuery(this);
    }

    public String getQueryString() {
        return queryString;
    }

    public String toString() {
        return "FullTextQuery{queryString='" + queryString + "'}";
    }
}
