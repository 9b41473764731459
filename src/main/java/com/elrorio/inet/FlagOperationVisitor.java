/*
 * Callback receiving a FlaggedStringMessage together with the connection it belongs to.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface FlagOperationVisitor extends OperationMarker {

    void visit(FlaggedStringMessage stringMessage, AsyncMessageConnection<Message2> connection);

}
