/*
 * Carries a PgpKeystore to a SessionRequestHandler through visitSessionRequest and returns true
 * once that call returns. The keystore starts as null and is set through setKeystore, which checks
 * for null.
 */
package com.elrorio.inet.mft;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class PgpKeystoreRequest implements Request<SessionRequestHandler> {

    private PgpKeystore keystore;

    public boolean accept(SessionRequestHandler handler, EventContext context) throws RequestException {
        handler.visitSessionRequest(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public PgpKeystore getKeystore() {
        return keystore;
    }

    public void setKeystore(PgpKeystore keystore) {
        Assert.notNull(keystore);
        this.keystore = keystore;
    }
}
