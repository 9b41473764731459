/*
 * Builds a Lucene query from a PathQuery, the handler side of its double dispatch.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;

public interface PathQueryHandler extends Query.HandlerBase {
    org.apache.lucene.search.Query handle(PathQuery query) throws Exception;
}
