package com.elrorio.inet.mft.application.shell;

/**
 * Starts the domain the line names (the second form of the start command).
 */
public class StartDomainByNameRequest implements ShellRequest {

    private final String domainName;

    /**
     * The name is kept as given; this constructor does not check it for null or blank.
     */
    public StartDomainByNameRequest(String domainName) {
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * The handler must implement StartDomainByNameRequestHandler.
     */
    public void accept(Object handler, RequestDispatcher2 dispatcher) {
        ((StartDomainByNameRequestHandler) handler).handle(this, dispatcher);
    }
}
