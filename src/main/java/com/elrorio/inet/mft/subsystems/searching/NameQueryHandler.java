/*
 * Builds a Lucene query from a NameQuery, the callback end of NameQuery.accept.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;

public interface NameQueryHandler extends Query.HandlerBase {
    org.apache.lucene.search.Query handle(NameQuery query) throws Exception;
}
