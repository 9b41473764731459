/*
 * Visitor for ConstantMessage that also receives the connection involved.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface MessageVisitor extends OperationMarker {

    void visit(ConstantMessage message, AsyncMessageConnection<Message2> connection);
}
