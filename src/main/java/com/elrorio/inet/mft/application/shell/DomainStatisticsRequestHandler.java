package com.elrorio.inet.mft.application.shell;

/**
 * Called back by DomainStatisticsRequest.accept with the dispatcher that produced the request.
 */
public interface DomainStatisticsRequestHandler {

    void handle(DomainStatisticsRequest request, RequestDispatcher2 dispatcher);
}
