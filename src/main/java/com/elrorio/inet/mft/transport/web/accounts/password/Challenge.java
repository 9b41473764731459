package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;

import java.io.Serializable;
import java.util.Date;

/**
 * A password reset challenge: the id sent by email to the user of a domain's account, valid until
 * it expires or is used.
 */
public class Challenge implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private String domain;
    private String login;
    private Date expirationDate;
    private boolean used;

    public Challenge(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isExpired() {
        return expirationDate != null && expirationDate.getTime() < System.currentTimeMillis();
    }
}
