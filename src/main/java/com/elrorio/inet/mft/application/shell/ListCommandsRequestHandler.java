package com.elrorio.inet.mft.application.shell;

public interface ListCommandsRequestHandler {

    /**
     * The request carries nothing, so the unmatched line's text is not available here.
     */
    void handle(ListCommandsRequest request, RequestDispatcher2 dispatcher);
}
