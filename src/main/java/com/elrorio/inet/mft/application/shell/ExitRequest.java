package com.elrorio.inet.mft.application.shell;

/**
 * Ends the shell and closes its connection to the server.
 */
public class ExitRequest implements ShellRequest {

    /**
     * The handler must implement ExitRequestHandler, else ClassCastException.
     */
    public void accept(Object handler, RequestDispatcher2 dispatcher) {
        ((ExitRequestHandler) handler).handle(this, dispatcher);
    }
}
