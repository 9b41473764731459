package com.elrorio.inet.mft.application.shell;

/**
 * Starts every domain of the server (the third shell command's form).
 */
public class StartAllDomainsCommandRequest implements ShellRequest {

    /**
     * The handler must implement StartAllRequestHandler, not StartAllDomainsRequestHandler.
     */
    public void accept(Object handler, RequestDispatcher2 dispatcher) {
        ((StartAllRequestHandler) handler).handle(this, dispatcher);
    }
}
