package com.elrorio.inet.mft.application.shell;

/**
 * Receives StartDomainRequest through that request's accept method.
 */
public interface StartDomainRequestHandler {

    void handle(StartDomainRequest request, RequestDispatcher2 dispatcher);
}
