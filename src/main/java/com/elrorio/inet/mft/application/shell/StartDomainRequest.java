package com.elrorio.inet.mft.application.shell;

/**
 * Starts the domain the line names.
 */
public class StartDomainRequest implements ShellRequest {

    private final String domainName;

    public StartDomainRequest(String domainName) {
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * The handler must implement StartDomainRequestHandler; StartDomainByNameRequest dispatches to
     * a different interface.
     */
    public void accept(Object handler, RequestDispatcher2 dispatcher) {
        ((StartDomainRequestHandler) handler).handle(this, dispatcher);
    }
}
