package com.elrorio.inet.mft.application.shell;

/**
 * Receives StartAllDomainsCommandRequest, the request ThirdShellFactory creates.
 */
public interface StartAllRequestHandler {

    void handle(StartAllDomainsCommandRequest request, RequestDispatcher2 dispatcher);
}
