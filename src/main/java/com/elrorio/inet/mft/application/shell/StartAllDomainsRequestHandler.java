package com.elrorio.inet.mft.application.shell;

/**
 * Receives StartAllDomainsRequest through that request's accept method.
 */
public interface StartAllDomainsRequestHandler {

    void handle(StartAllDomainsRequest request, RequestDispatcher2 dispatcher);
}
