/*
 * Carries a non-null PgpKeystore to a PgpKeystoreRequestHandler. accept reports true once the
 * handler returns, and onNotHandled throws RequestNotHandledException naming this request.
 */
package com.elrorio.inet.mft;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class PgpKeystoreRequest2 implements Request<PgpKeystoreRequestHandler> {

    /**
     * Set once at construction; getKeystore returns this same instance.
     */
    private final PgpKeystore keystore;


    public PgpKeystoreRequest2(PgpKeystore keystore) {

        Assert.notNull(keystore);
        this.keystore = keystore;
    }


    public boolean accept(PgpKeystoreRequestHandler handler, EventContext context) throws RequestException {

        handler.handle(this, context);

        return true;
    }


    public void onNotHandled() throws RequestException {

        throw new RequestNotHandledException(this);
    }


    public PgpKeystore getKeystore() {

        return keystore;
    }

}
