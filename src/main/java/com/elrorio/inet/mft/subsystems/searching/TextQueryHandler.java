/*
 * Builds a Lucene query from a TextQuery, the handler side of its double dispatch.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;

public interface TextQueryHandler extends Query.HandlerBase {
    org.apache.lucene.search.Query handle(TextQuery query) throws Exception;
}
