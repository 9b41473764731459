package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the session tracker to close the sessions that an account holds in a domain: the name is
 * the domain's, the value the account's login.
 */
public class StringPairRequest3 implements Request<StringPairRequestHandler2> {

    private final String name;
    private final String value;

    /**
     * Both the domain name and the login must be non-null; the first failing check stops
     * construction.
     */
    public StringPairRequest3(String name, String value) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(value);
        this.value = value;
    }

    /**
     * Dispatches to handle76 and returns true whenever that call completes without throwing.
     */
    public boolean accept(StringPairRequestHandler2 handler, EventContext context) throws RequestException {
        handler.handle76(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
