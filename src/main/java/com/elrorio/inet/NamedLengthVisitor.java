/*
 * Receives a NamedLength from its handle method, together with the connection.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface NamedLengthVisitor extends OperationMarker {

    void visit(NamedLength namedLength, AsyncMessageConnection<Message2> connection);
}
