package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Management request naming one account template within a domain. Calling accept hands it to the
 * handler's matching handle overload.
 */
public class DeleteAccountTemplateMessage implements Message<DeleteAccountTemplateMessage.Handler> {

    private String domainName;
    private String templateName;

    /**
     * Each argument passes Assert.notNull before its field is assigned.
     */
    public DeleteAccountTemplateMessage(String domainName, String templateName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(templateName);
        this.templateName = templateName;
    }

    /**
     * Leaves both names null until the setters run, so the getters can return null.
     */
    public DeleteAccountTemplateMessage() {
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

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        Assert.notNull(templateName);
        this.templateName = templateName;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as "null".
        return "DeleteAccountTemplateMessage{" + "domainName=" + domainName + ", " + "templateName=" + templateName + '}';
    }

    public static interface Handler extends Message.HandlerBase {
        void handle(DeleteAccountTemplateMessage message, ManagementConnection connection);
    }
}
