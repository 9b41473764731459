package com.elrorio.inet.mft.application.shell;

/**
 * Receives the request made at end of input or by an exit command.
 */
public interface ExitRequestHandler {

    void handle(ExitRequest request, RequestDispatcher2 dispatcher);
}
