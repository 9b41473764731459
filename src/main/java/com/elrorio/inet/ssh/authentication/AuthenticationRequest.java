package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;

/**
 * One way for an SSH client to authenticate a user (RFC 4252); run it after setting the user, the service and the
 * transport, then ask whether it succeeded.
 */
public interface AuthenticationRequest extends Runnable, Cloneable {

    User getUser();

    void setUser(User user);

    String getServiceName();

    void setServiceName(String serviceName);

    TransportClient getTransportSession();

    void setTransportSession(TransportClient session);

    /**
     * run cannot throw checked exceptions, so the outcome is reported only through this and
     * getError.
     */
    boolean isSuccessful();

    String getBanner();

    /**
     * Returns what made the request fail, or <code>null</code>.
     */
    Throwable getError();

    /**
     * Public, unlike Object.clone, so callers can copy a request.
     */
    Object clone();
}
