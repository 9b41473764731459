/*
 * Callback through which IntOperation.handle passes itself and its connection to a handler.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface IntOperationVisitor extends OperationMarker {

    void visit(IntOperation operation, AsyncMessageConnection<Message2> connection);

}
