package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Request naming one drop zone within a domain for removal.
 */
public class DeleteDropZoneMessage implements Message<DeleteDropZoneMessage.Handler> {

    private String domainName;
    private String dropZoneName;

    /**
     * The domain name is checked and stored before the drop zone name.
     */
    public DeleteDropZoneMessage(String domainName, String dropZoneName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(dropZoneName);
        this.dropZoneName = dropZoneName;
    }

    /**
     * Both names stay null until the setters run, so the getters can return null.
     */
    public DeleteDropZoneMessage() {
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

    public String getDropZoneName() {
        return dropZoneName;
    }

    public void setDropZoneName(String dropZoneName) {
        Assert.notNull(dropZoneName);
        this.dropZoneName = dropZoneName;
    }

    @Override
    public String toString() {
        // A null field prints as "null".
        return "DeleteDropZoneMessage{" + "domainName=" + domainName + ", " + "dropZoneName=" + dropZoneName + '}';
    }

    public static interface Handler extends Message.HandlerBase {
        void handle(DeleteDropZoneMessage message, ManagementConnection connection);
    }
}
