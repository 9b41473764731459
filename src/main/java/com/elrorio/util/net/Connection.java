/*
 * Common contract of the connection types: creation time, both end addresses, an attribute map
 * keyed by arbitrary objects, a closed state and close. Closer wraps close as a UnaryProcedure so
 * it can be applied to each connection in a collection.
 */
package com.elrorio.util.net;

import com.elrorio.util.functor.UnaryProcedure;

import java.util.Iterator;

public interface Connection {

    long getCreationTime();

    TransportAddress getLocalAddress();

    TransportAddress getRemoteAddress();

    <T> T getAttribute(Object key);

    <T> void setAttribute(Object key, T value);

    <T> T removeAttribute(Object key);

    Iterator getAttributesIterator();

    boolean isClosed();

    void close();

    class Closer extends UnaryProcedure<Connection> {

        @Override
        public void evaluate(Connection connection) {
            connection.close();
        }
    }
}
