/*
 * Carries a request for one domain's contacts and routes itself to a handler by double dispatch:
 * accept gives the message and its connection to the Handler, which does the work.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetContactsMessage implements Message<GetContactsMessage.Handler> {

    /**
     * Null after the no-argument constructor until setDomainName runs; the other constructor
     * passes its argument through the setter's Assert.notNull check.
     */
    private String domainName;

    public GetContactsMessage(String domainName) {
        setDomainName(domainName);
    }

    public GetContactsMessage() {
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public void accept(GetContactsMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(GetContactsMessage message, ManagementConnection connection);
    }

}
