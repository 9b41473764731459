/*
 * Callback that KeywordRequest.accept invokes, passing the request itself.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.util.event.EventHandler;

public interface KeywordRequestHandler extends EventHandler {

    void handleKeywordRequest(KeywordRequest request);

}
