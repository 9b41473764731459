package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface NamedLengthVisitor extends ChangeSynchronizer {

    void visit(NamedLength namedLength, AsyncMessageConnection<Message2> connection);
}
