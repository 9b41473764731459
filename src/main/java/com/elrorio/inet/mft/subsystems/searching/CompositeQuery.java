package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the files that match all of its queries.
 */
public class CompositeQuery implements Query<AndQueryHandler> {

    private final List<Query> queries = new ArrayList<Query>();

    /**
     * Returns this, so calls can be chained as add(a).add(b).
     */
    public CompositeQuery add(Query query) {
        queries.add(query);
        return this;
    }

    public org.apache.lucene.search.Query accept(AndQueryHandler handler) throws Exception {
        return handler.andQuery(this);
    }

    public List<Query> getQueries() {
        // Returns the live list, so changes made by a caller change this query.
        return queries;
    }

    public String toString() {
        return "CompositeQuery{queries=" + queries + '}';
    }
}
