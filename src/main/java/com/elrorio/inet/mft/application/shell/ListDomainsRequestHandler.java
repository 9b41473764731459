package com.elrorio.inet.mft.application.shell;

/**
 * Called back by ListDomainsRequest.accept.
 */
public interface ListDomainsRequestHandler {

    void handle(ListDomainsRequest request, RequestDispatcher2 dispatcher);
}
