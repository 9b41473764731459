package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Request naming one DLP rule within a domain for removal.
 */
public class DeleteDlpRuleMessage implements Message<DeleteDlpRuleMessage.Handler> {

    private String domainName;
    private String ruleName;

    public DeleteDlpRuleMessage(String domainName, String ruleName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(ruleName);
        this.ruleName = ruleName;
    }

    /**
     * Both names stay null until the setters run. The setters reject null just as the other
     * constructor does.
     */
    public DeleteDlpRuleMessage() {
    }

    /**
     * Calling handle(this, ...) selects the handler's DeleteDlpRuleMessage overload.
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

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        Assert.notNull(ruleName);
        this.ruleName = ruleName;
    }

    @Override
    public String toString() {
        // A null field prints as "null".
        return "DeleteDlpRuleMessage{" + "domainName=" + domainName + ", " + "ruleName=" + ruleName + '}';
    }

    public static interface Handler extends Message.HandlerBase {
        void handle(DeleteDlpRuleMessage message, ManagementConnection connection);
    }
}
