package com.elrorio.inet.mft.application.shell;

/**
 * A request that a line of the console shell makes; the shell's controller handles it.
 */
public interface ShellRequest {

    /**
     * Each request casts the handler to its own handler interface, so a mismatched handler throws
     * ClassCastException.
     */
    void accept(Object handler, RequestDispatcher2 dispatcher);
}
