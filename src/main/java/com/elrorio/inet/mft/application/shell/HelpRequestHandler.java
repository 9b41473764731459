package com.elrorio.inet.mft.application.shell;

public interface HelpRequestHandler {

    void handle(HelpRequest request, RequestDispatcher2 dispatcher);

    /**
     * One handler serves both the help and the information texts.
     */
    void handle(InfoRequest request, RequestDispatcher2 dispatcher);
}
