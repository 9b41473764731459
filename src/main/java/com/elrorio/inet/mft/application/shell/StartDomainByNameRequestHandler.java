package com.elrorio.inet.mft.application.shell;

/**
 * Receives StartDomainByNameRequest through that request's accept method.
 */
public interface StartDomainByNameRequestHandler {

    void handle(StartDomainByNameRequest request, RequestDispatcher2 dispatcher);
}
