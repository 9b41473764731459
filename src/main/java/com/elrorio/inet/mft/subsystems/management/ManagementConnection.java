/*
 * Decorates an asynchronous Message connection with per-connection session state. Every transport,
 * attribute and lifecycle call is forwarded unchanged to the wrapped base, while the wrapper
 * itself keeps the authenticated Administrator and a statistics timestamp. Callers record a login
 * through setAuthenticated and guard privileged handling with assertAuthenticated, which fails
 * until that has happened.
 */
package com.elrorio.inet.mft.subsystems.management;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.util.Assert;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.TransportAddress;

import java.util.Iterator;

public class ManagementConnection implements AsyncMessageConnection<Message> {

    private final AsyncMessageConnection<Message> base;
    /**
     * Null until setAuthenticated runs, and its presence is the only thing assertAuthenticated
     * checks.
     */
    private Administrator administrator;
    /**
     * Starts at 0 and changes only through setLastStatisticsDate; this class never reads it
     * itself.
     */
    private long lastStatisticsDate;

    public ManagementConnection(AsyncMessageConnection<Message> base) {
        Assert.notNull(base);
        this.base = base;
    }

    public long getCreationTime() {
        return base.getCreationTime();
    }

    public TransportAddress getLocalAddress() {
        return base.getLocalAddress();
    }

    public TransportAddress getRemoteAddress() {
        return base.getRemoteAddress();
    }

    public <T> T getAttribute(Object name) {
        return base.getAttribute(name);
    }

    public void setAttribute(Object name, Object value) {
        base.setAttribute(name, value);
    }

    public <T> T removeAttribute(Object name) {
        return base.removeAttribute(name);
    }

    public Iterator getAttributesIterator() {
        return base.getAttributesIterator();
    }

    public boolean isClosed() {
        return base.isClosed();
    }

    public void close() {
        base.close();
    }

    public void start(Listener<Message> listener) throws ConnectionException {
        base.start(listener);
    }

    public void stop() {
        base.stop();
    }

    public void write(Message toWrite) throws ConnectionException {
        base.write(toWrite);
    }

    /**
     * Exposes the wrapped connection so callers can reach it directly, bypassing the state kept by
     * this wrapper.
     */
    public AsyncMessageConnection<Message> getBase() {
        return base;
    }

    public void setAuthenticated(Administrator administrator) {
        Assert.notNull(administrator);
        this.administrator = administrator;
    }

    /**
     * Throws rather than returning a flag, so handlers can abort with a checked exception. Because
     * setAuthenticated rejects null, the administrator cannot be cleared again through this class.
     */
    public void assertAuthenticated() throws NotAuthenticatedException {
        if (administrator == null) {
            throw new NotAuthenticatedException();
        }
    }

    public Administrator getAdministrator() {
        return administrator;
    }

    public long getLastStatisticsDate() {
        return lastStatisticsDate;
    }

    public void setLastStatisticsDate(long lastStatisticsDate) {
        this.lastStatisticsDate = lastStatisticsDate;
    }

    public static class NotAuthenticatedException extends Exception {
    }
}
