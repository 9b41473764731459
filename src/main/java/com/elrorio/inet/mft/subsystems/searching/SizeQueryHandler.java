/*
 * Builds a Lucene query from a SizeQuery, the handler side of its double dispatch.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;

public interface SizeQueryHandler extends Query.HandlerBase {
    org.apache.lucene.search.Query handle(SizeQuery query) throws Exception;
}
