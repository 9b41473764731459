/*
 * A query turns itself into a Lucene Query through a handler of type H, which must extend the
 * empty HandlerBase interface.
 */
package com.elrorio.inet.mft;

public interface Query<H extends Query.HandlerBase> {

    org.apache.lucene.search.Query accept(H handler) throws Exception;

    interface HandlerBase { }

}
