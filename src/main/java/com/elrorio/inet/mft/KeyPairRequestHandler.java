package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 *
 * Handles requests which load a keypair.
 *
 * @see com.elrorio.util.keystore.KeyPairRecord
 *
 */
public interface KeyPairRequestHandler extends Request.RequestHandler {

    void handle(KeyPairRequest request, EventContext context) throws Request.RequestException;

}
