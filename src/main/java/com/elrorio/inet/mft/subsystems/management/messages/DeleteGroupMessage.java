package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Request naming one group within a domain for removal.
 */
public class DeleteGroupMessage implements Message<DeleteGroupMessage.Handler> {

    private String domainName;
    private String groupName;

    /**
     * Each argument is checked with Assert.notNull before its field is assigned.
     */
    public DeleteGroupMessage(String domainName, String groupName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(groupName);
        this.groupName = groupName;
    }

    /**
     * Both names stay null until the setters run, so the getters can return null.
     */
    public DeleteGroupMessage() {
    }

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

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        Assert.notNull(groupName);
        this.groupName = groupName;
    }

    @Override
    public String toString() {
        // A null field prints as "null".
        return "DeleteGroupMessage{" + "domainName=" + domainName + ", " + "groupName=" + groupName + '}';
    }

    public static interface Handler extends Message.HandlerBase {
        void handle(DeleteGroupMessage message, ManagementConnection connection);
    }
}
