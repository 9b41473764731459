/*
 * Visitor for PairMessage that also receives the connection involved.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface ResponseVisitor2 extends OperationMarker {

    void visit(PairMessage pairMessage, AsyncMessageConnection<Message2> asyncMessageConnection);
}
