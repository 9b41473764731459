package com.elrorio.inet.mft.application.shell;

/**
 * Asks for the names of the server's domains.
 */
public class ListDomainsRequest implements ShellRequest {

    /**
     * The handler must implement ListDomainsRequestHandler, else ClassCastException.
     */
    public void accept(Object handler, RequestDispatcher2 dispatcher) {
        ((ListDomainsRequestHandler) handler).handle(this, dispatcher);
    }
}
