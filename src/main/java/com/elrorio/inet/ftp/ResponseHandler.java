/*
 * Callback interface that receives an EmptyArgCommand2 through handleResponse.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ResponseHandler extends EventHandler {

    void handleResponse(EmptyArgCommand2 response);
}
