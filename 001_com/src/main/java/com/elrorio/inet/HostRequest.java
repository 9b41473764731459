package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class HostRequest implements Request<HostRequestHandler> {

    private final String name;
    private final int port;
    private final boolean secure;

    public HostRequest(String s, int i, boolean b) {
        Assert.notNull(s);
        this.name = s;
        this.port = i;
        this.secure = b;
    }

    public boolean accept(HostRequestHandler requestHandler, EventContext eventContext) throws RequestException {
        requestHandler.handle(this, eventContext);
        return false;
    }

    public void onNotHandled() throws RequestException {
    }

    public String getName() {
        return name;
    }

    public int getPort() {
        return port;
    }

    public boolean isSecure() {
        return secure;
    }
}
