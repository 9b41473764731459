package com.elrorio.inet.mft.application.shell;

/**
 * Asks for the shell's help text.
 */
public class HelpRequest implements ShellRequest {

    public static boolean toggled;

    /**
     * The handler must implement HelpRequestHandler, else ClassCastException.
     */
    public void accept(Object handler, RequestDispatcher2 dispatcher) {
        ((HelpRequestHandler) handler).handle(this, dispatcher);
    }
}
