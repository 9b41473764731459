/*
 * Callback that TagRequest.accept invokes, passing the request itself.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.util.event.EventHandler;

public interface TagRequestHandler extends EventHandler {

    void handleTagRequest(TagRequest request);

}
