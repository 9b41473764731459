package com.elrorio.inet.mft.application.shell;

/**
 * Asks for the shell's commands.
 */
public class ListCommandsRequest implements ShellRequest {

    /**
     * Made when a line names no known command.
     */
    public void accept(Object handler, RequestDispatcher2 dispatcher) {
        ((ListCommandsRequestHandler) handler).handle(this, dispatcher);
    }
}
