package com.elrorio.inet.mft.application.shell;

/**
 * Starts every domain of the server.
 */
public class StartAllDomainsRequest implements ShellRequest {

    /**
     * The handler must implement StartAllDomainsRequestHandler, else ClassCastException.
     */
    public void accept(Object handler, RequestDispatcher2 dispatcher) {
        ((StartAllDomainsRequestHandler) handler).handle(this, dispatcher);
    }
}
