package com.elrorio.inet.mft.management.client.gui.keymanager.server.csr;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.security.KeyPair;

/**
 * Asks for a certificate signing request of a key pair to be written to a file; {@link #execute()} rethrows
 * what the writer failed with.
 */
public class CsrWriteEvent extends AbstractEvent {
    private final String subject;
    private final KeyPair keyPair;
    private final String path;
    private Throwable failure;

    /**
     * Subject, key pair and path must not be null.
     */
    public CsrWriteEvent(EventContext context, String subject, KeyPair keyPair, String path) {
        super(context);
        Assert.notNull(subject);
        this.subject = subject;
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        Assert.notNull(path);
        this.path = path;
    }

    public String getSubject() {
        return subject;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * A failure also marks the event handled. The handled check in execute() then passes, and the
     * stored failure itself is rethrown.
     */
    public void setFailure(Throwable failure) {
        Assert.notNull(failure);
        this.failure = failure;
        setHandled();
    }

    /**
     * Handlers run first. Only after that is the stored failure, if any, thrown to the caller.
     */
    public void execute() throws Throwable {
        iterateHandlers();
        assertHandled();
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * Every handler bound for this event must implement CsrRequestHandler, or this cast fails.
     */
    protected void accept(EventHandler handler) {
        ((CsrRequestHandler) handler).handle(this);
    }
}
