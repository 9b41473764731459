/*
 * Callback that receives a FileOperationRequest with its event context and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface FileOperationHandler extends Request.RequestHandler {

    void handle(FileOperationRequest getRequest, EventContext getContext) throws Request.RequestException;
}
