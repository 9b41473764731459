package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Management message naming an account to delete within a domain.
 */
public class DeleteAccountMessage implements Message<DeleteAccountMessage.Handler> {

    private String domainName;
    private String accountName;

    /**
     * Both names must be non-null, and the setters enforce the same rule.
     */
    public DeleteAccountMessage(String domainName, String accountName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    /**
     * Leaves both names null until the setters are called.
     */
    public DeleteAccountMessage() {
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

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    @Override
    public String toString() {
        return "DeleteAccountMessage{" + "domainName=" + domainName + ", " + "accountName=" + accountName + '}';
    }

    /**
     * Implemented by the receiver of this message and called from accept.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(DeleteAccountMessage message, ManagementConnection connection);
    }
}
