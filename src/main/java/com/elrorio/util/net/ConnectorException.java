/*
 * Failure raised by a connector, a Service.ServiceException that passes message and cause straight
 * to the superclass constructors.
 */
package com.elrorio.util.net;

import com.elrorio.util.service.Service;

public class ConnectorException extends Service.ServiceException {

    public ConnectorException() {
    }

    public ConnectorException(String message) {
        super(message);
    }

    public ConnectorException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConnectorException(Throwable cause) {
        super(cause);
    }
}
