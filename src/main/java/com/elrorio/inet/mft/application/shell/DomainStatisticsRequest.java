package com.elrorio.inet.mft.application.shell;

/**
 * Asks for the statistics of the domain the line names.
 */
public class DomainStatisticsRequest implements ShellRequest {

    private final String domainName;

    public DomainStatisticsRequest(String domainName) {
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public void accept(Object handler, RequestDispatcher2 dispatcher) {
        ((DomainStatisticsRequestHandler) handler).handle(this, dispatcher);
    }
}
