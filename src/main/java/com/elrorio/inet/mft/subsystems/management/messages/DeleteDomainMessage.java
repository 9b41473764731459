package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Request carrying only the name of the domain to remove.
 */
public class DeleteDomainMessage implements Message<DeleteDomainMessage.Handler> {

    private String domainName;

    public DeleteDomainMessage(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * domainName stays null until setDomainName is called.
     */
    public DeleteDomainMessage() {
    }

    /**
     * Passes itself and the connection to the handler and does nothing else.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    @Override
    public String toString() {
        return "DeleteDomainMessage{" + "domainName=" + domainName + '}';
    }

    public static interface Handler extends Message.HandlerBase {
        void handle(DeleteDomainMessage message, ManagementConnection connection);
    }
}
