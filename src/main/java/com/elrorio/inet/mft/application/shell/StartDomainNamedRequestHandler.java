package com.elrorio.inet.mft.application.shell;

/**
 * This type is separate from StartDomainByNameRequestHandler, so implementing one does not satisfy
 * a cast to the other.
 */
public interface StartDomainNamedRequestHandler {

    void handle(StartDomainByNameRequest request, RequestDispatcher2 dispatcher);
}
