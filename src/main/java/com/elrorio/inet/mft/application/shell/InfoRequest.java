package com.elrorio.inet.mft.application.shell;

/**
 * Asks for the shell's information text.
 */
public class InfoRequest implements ShellRequest {

    /**
     * Dispatches to HelpRequestHandler, not to a handler type of its own.
     */
    public void accept(Object handler, RequestDispatcher2 dispatcher) {
        ((HelpRequestHandler) handler).handle(this, dispatcher);
    }
}
