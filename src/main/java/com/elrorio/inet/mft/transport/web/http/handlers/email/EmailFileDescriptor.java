/*
 * Holds the details of one shared file: an id, a scheme, account login and password, a file path,
 * a recipient, an expiry time and a size. The setters reject invalid values through Assert. asFile
 * turns the stored login, password and path into a VirtualFile by posting an account request over
 * the given connection. Equality and hashing rest on id alone, so id must be set, through the
 * one-argument constructor or setId, before instances are compared or put in hashed collections.
 */
package com.elrorio.inet.mft.transport.web.http.handlers.email;

import com.elrorio.inet.AccountRequest;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

import java.util.Date;

public class EmailFileDescriptor {

    private String id;
    private String scheme;
    private String login;
    private String password;
    private String path;
    private String recipient;
    private Date expirationDate;
    private long size;

    public EmailFileDescriptor() {
    }

    public EmailFileDescriptor(String id) {
        setId(id);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        Assert.isValidString(scheme);
        this.scheme = scheme;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        Assert.isValidString(login);
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Only null is rejected here, unlike the other string setters, which go through
     * Assert.isValidString.
     */
    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        Assert.isValidString(path);
        this.path = path;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        Assert.isValidString(recipient);
        this.recipient = recipient;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    /**
     * Authenticates with the stored login and password plus the connection's remote address, then
     * resolves path against the permissions the account request yields; a failure anywhere in the
     * chain propagates as Exception.
     */
    public VirtualFile asFile(ConnectionContext connectionContext) throws Exception {
        return connectionContext.post(new AccountRequest(login, password,
                connectionContext.getConnection().getRemoteAddress())).getPermissions().resolve(path);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EmailFileDescriptor that = (EmailFileDescriptor) o;
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Only a time strictly after the expiry instant counts as expired, so at exactly that
     * millisecond this is still false; expirationDate must have been set, or this fails with a
     * NullPointerException.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > expirationDate.getTime();
    }

}
